/*
 * Water feeding time, labelled from the water and duration string resources, with sums printed as
 * whole seconds of duration.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

public class WaterDurationType extends EntryType {

    public WaterDurationType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_water)
                + " (" + resources.getString(R.string.label_duration) + ")";
    }

    @Override
    public String formatValue(double sum) {
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        // Uses the same translucent Feeding_Water color as WaterType, fetched anew on each call.
        return ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Water);
    }
}
