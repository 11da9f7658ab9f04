/*
 * Lists the theme modes: automatic, night or day.
 */
package fensano.library.utilities.icons;

public enum ThemeMode {Auto, Night, Day;
}
