/*
 * Holds one int per entry kind for the eleven kinds in itemTypes, and maps each kind to its color
 * settings key. matches compares two instances over that fixed set.
 */
package fensano.application.nursing.navigation.options;

import fensano.application.nursing.model.EntryKind;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemTypeSettings {
    /**
     * A fixed-size list from Arrays.asList; it also defines which kinds matches compares.
     */
    private static List<EntryKind> itemTypes = Arrays.asList(
            EntryKind.Nursing_Left,
            EntryKind.Nursing_Right,
            EntryKind.Feeding_Food,
            EntryKind.Feeding_Formula,
            EntryKind.Feeding_Mothermilk,
            EntryKind.Feeding_Water,
            EntryKind.Pumping_Left,
            EntryKind.Pumping_Right,
            EntryKind.Pumping_Both,
            EntryKind.Crying,
            EntryKind.Sleeping
    );

    private Map<EntryKind, Integer> valuesByType = new HashMap<EntryKind, Integer>();

    public ItemTypeSettings() {
    }

    public void setValue(EntryKind itemType, int value) {
        valuesByType.put(itemType, value);
    }

    /**
     * Unboxes the stored Integer, so a kind never passed to setValue throws NullPointerException
     * here.
     */
    public int getValue(EntryKind itemType) {
        return valuesByType.get(itemType);
    }

    public static List<EntryKind> getItemTypes() {
        return itemTypes;
    }

    public static String getLabelKey(EntryKind type) {
        switch (type) {
            case Nursing_Left:
                return Settings2.KeyColorNursingLeft;
            case Nursing_Right:
                return Settings2.KeyColorNursingRight;
            // Food feeding uses the general feeding color key.
            case Feeding_Food:
                return Settings2.KeyColorFeeding;
            case Feeding_Mothermilk:
                return Settings2.KeyColorFeedingMothermilk;
            case Feeding_Water:
                return Settings2.KeyColorFeedingWater;
            case Feeding_Formula:
                return Settings2.KeyColorFeedingFormula;
            case Sleeping:
                return Settings2.KeyColorSleeping;
            case Crying:
                return Settings2.KeyColorCrying;

            case Pumping_Left:
				return Settings2.KeyColorPumpingLeft;
            case Pumping_Right:
				return Settings2.KeyColorPumpingRight;
            case Pumping_Both:
				return Settings2.KeyColorPumpingBoth;
        }

        // Any kind not listed above falls back to the left-nursing key.
        return Settings2.KeyColorNursingLeft;
    }

    /**
     * Returns true only when every listed kind has the same value in both objects. Both objects
     * need values for all eleven kinds, or the unboxing in getValue throws.
     */
    public boolean matches(ItemTypeSettings values) {
        for (EntryKind type : ItemTypeSettings.getItemTypes()) {
            if (getValue(type) != values.getValue(type)) {
                return false;
            }
        }

        return true;
    }
}
