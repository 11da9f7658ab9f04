/*
 * Decimal quantity whose label and color index the caller supplies; sums print in the shared fixed
 * number format with no unit.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.layout.ThemeColors;
import fensano.library.utilities.common.TextFormatter;

public class DecimalType extends EntryType {

    private final String label;
    private final int typeIndex;

    public DecimalType(String name, String label, int typeIndex) {
        super(name);
        this.label = label;
        this.typeIndex = typeIndex;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String formatValue(double sum) {
        return TextFormatter.getFixedFormat().format(sum);
    }

    @Override
    public int getTypeId() {
        // The alpha-adjusted color is computed from typeIndex on the first call only.
        if (cachedTypeId == null) {
            cachedTypeId = ThemeColors.getInstance().withAlpha(typeIndex);
        }
        return cachedTypeId;
    }

    @Override
    public String formatZero() {
        return getLabel();
    }
}
