/*
 * Time spent on a named food, labelled food/name (duration) from two string resources. Its sums
 * print as whole seconds of duration.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.library.utilities.common.DateHelper;

public class FoodDurationType extends EntryType {

    private final String foodName;

    public FoodDurationType(String name, String foodName) {
        super(name);
        this.foodName = foodName;
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_food) + "/" + foodName
                + " (" + resources.getString(R.string.label_duration) + ")";
    }

    @Override
    public String formatValue(double sum) {
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        // The color is the constant 0, with no theme lookup or caching.
        return 0;
    }
}
