/*
 * Mothermilk volume with a string-resource label and the translucent Feeding_Mothermilk theme
 * color. Sums are converted and labelled through the shared MeasurementUnits instance.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.TextFormatter;

public class MothermilkType extends EntryType {

    public MothermilkType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_mothermilk);
    }

    @Override
    public String formatValue(double sum) {
        // normalizeVolumeValue runs before formatting, and the unit label appended after a space
        // comes from that same converter.
        return TextFormatter.getFixedFormat().format(unitConverter.normalizeVolumeValue(sum))
                + " " + unitConverter.getVolumeUnitLabel();
    }

    @Override
    public int getTypeId() {
        return ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Mothermilk);
    }
}
