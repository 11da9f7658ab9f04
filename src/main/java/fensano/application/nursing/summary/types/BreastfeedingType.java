/*
 * Summary entry type for breastfeeding totals. Its label comes from a string resource and its sums
 * print as durations in seconds. Its color is the theme accent with alpha applied, computed once
 * per instance.
 */
package fensano.application.nursing.summary.types;

import android.content.Context;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.library.utilities.common.DateHelper;

public class BreastfeedingType extends EntryType {

    public BreastfeedingType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        Context context = MyApplication.getAppContext();
        return context.getString(R.string.label_breastfeeding);
    }

    @Override
    public String formatValue(double sum) {
        // The cast drops fractional seconds, so 90.9 is formatted as 90.
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        if (cachedTypeId == null) {
            ThemeColors tc = ThemeColors.getInstance();
            cachedTypeId = tc.withAlpha(tc.getAccentColor());
        }
        return cachedTypeId;
    }
}
