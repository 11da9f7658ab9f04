/*
 * Pumped volume, labelled with the pumping string, with sums normalized and suffixed through
 * MeasurementUnits. Its color is the alpha-applied theme accent shared with PumpingDurationType.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.TextFormatter;

public class PumpingType extends EntryType {

    private final EntryKind type;

    public PumpingType(String name, EntryKind type) {
        super(name);
        this.type = type;
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_pumping);
    }

    @Override
    public String formatValue(double sum) {
        // The raw sum is first normalized by the converter, then fixed-formatted, then followed by
        // a space and the converter's volume unit label.
        return TextFormatter.getFixedFormat().format(unitConverter.normalizeVolumeValue(sum))
                + " " + unitConverter.getVolumeUnitLabel();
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
