/*
 * Pumping time, sharing the pumping label with PumpingType. Its sums print as whole seconds of
 * duration, and its color is the theme accent with alpha applied.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

public class PumpingDurationType extends EntryType {

    private final EntryKind type;

    public PumpingDurationType(String name, EntryKind type) {
        super(name);
        this.type = type;
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_pumping);
    }

    @Override
    public String formatValue(double sum) {
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        // Computed on the first call and then kept in cachedTypeId; this is the same accent-based
        // color that BreastfeedingType uses.
        if (cachedTypeId == null) {
            ThemeColors tc = ThemeColors.getInstance();
            cachedTypeId = tc.withAlpha(tc.getAccentColor());
        }
        return cachedTypeId;
    }
}
