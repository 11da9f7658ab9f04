/*
 * Water volume with a string-resource label and the translucent Feeding_Water theme color. Sums
 * are converted and labelled through MeasurementUnits.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.TextFormatter;

public class WaterType extends EntryType {

    public WaterType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_water);
    }

    @Override
    public String formatValue(double sum) {
        // The converter both rescales the sum and supplies the unit label, so the number and its
        // unit come from one source.
        return TextFormatter.getFixedFormat().format(unitConverter.normalizeVolumeValue(sum))
                + " " + unitConverter.getVolumeUnitLabel();
    }

    @Override
    public int getTypeId() {
        return ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Water);
    }
}
