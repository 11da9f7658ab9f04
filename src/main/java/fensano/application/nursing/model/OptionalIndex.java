/*
 * Pairs an int index with a flag telling whether it was given. The no-argument constructor leaves
 * the flag false and the index at -1.
 */
package fensano.application.nursing.model;

public class OptionalIndex {

    private boolean hasValue = false;
    private int index = -1;

    public OptionalIndex() {
        hasValue = false;
    }

    public OptionalIndex(int index) {
        this.hasValue = true;
        this.index = index;
    }

    public boolean hasValue() {
        return hasValue;
    }

    public int getIndex() {
        return index;
    }
}
