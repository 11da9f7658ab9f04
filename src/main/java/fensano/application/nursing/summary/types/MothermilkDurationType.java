/*
 * Mothermilk feeding time, labelled from the mothermilk and duration string resources, with sums
 * printed as whole seconds of duration.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

public class MothermilkDurationType extends EntryType {

    public MothermilkDurationType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_mothermilk)
                + " (" + resources.getString(R.string.label_duration) + ")";
    }

    @Override
    public String formatValue(double sum) {
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        // Uses the same translucent Feeding_Mothermilk color as MothermilkType, fetched on every
        // call with no caching.
        return ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Mothermilk);
    }
}
