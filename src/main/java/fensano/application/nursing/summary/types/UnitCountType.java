/*
 * Counted events whose unit name doubles as the label; sums print as a whole count times the unit.
 * The color comes from the caller's index.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.layout.ThemeColors;

public class UnitCountType extends EntryType {

    private final String unit;
    private final int typeIndex;

    public UnitCountType(String name, String unit, int typeIndex) {
        super(name);
        this.unit = unit;
        this.typeIndex = typeIndex;
    }

    @Override
    public String getLabel() {
        return unit;
    }

    @Override
    public String formatValue(double sum) {
        // Example: a sum of 3.7 with unit "dose" gives "3 x dose", because the cast truncates.
        return Integer.toString((int) sum) + " x " + unit;
    }

    @Override
    public int getTypeId() {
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
