/*
 * Pairs one int with a list of ints. The list comes from Arrays.asList, so it is fixed-size and
 * backed by the caller's array.
 */
package fensano.application.nursing.navigation.options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntValueGroup {
    private int value = 0;
    private List<Integer> values = new ArrayList<>();

    public IntValueGroup(int value, Integer[] values) {
        this.value = value;
        this.values = Arrays.asList(values);
    }

    public int getValue() {
        return value;
    }

    public List<Integer> getValues() {
        return values;
    }
}
