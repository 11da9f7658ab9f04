/*
 * Food amount in a caller-given unit, labelled food/unit. Its sums print as a fixed-format number
 * followed by a space and the unit.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.library.utilities.common.TextFormatter;

public class FoodAmountType extends EntryType {

    private final String unit;
    /**
     * The constructor always replaces the -1 with the given color.
     */
    private int fixedTypeId = -1;

    public FoodAmountType(String name, String unit, int cachedId) {
        super(name);
        this.unit = unit;
        this.fixedTypeId = cachedId;
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_food) + "/" + unit;
    }

    @Override
    public String formatValue(double sum) {
        return TextFormatter.getFixedFormat().format(sum) + " " + unit;
    }

    @Override
    public int getTypeId() {
        return fixedTypeId;
    }
}
