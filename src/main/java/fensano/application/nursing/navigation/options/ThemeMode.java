/*
 * Selects which theme's colors are edited; fromOrdinal returns null for unmatched values.
 */
package fensano.application.nursing.navigation.options;

public enum ThemeMode {
	Day, Night, None;

	public static ThemeMode fromOrdinal(int value) {
		ThemeMode[] values = ThemeMode.values();
		for (ThemeMode enumValue : values) {
			if (enumValue.ordinal() == value)
				return enumValue;
		}
		return null;
	}
}
