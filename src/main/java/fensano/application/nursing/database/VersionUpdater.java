/*
 * Runs one-time migrations when the stored version changes, with one block per version threshold.
 * The blocks are independent and checked in turn, so an upgrade from 50 skips the first block but
 * runs the trial and theme blocks. toVersion is only logged. The theme block maps the old day and
 * night theme indexes and default flags onto explicit colors in ThemeColors.
 */
package fensano.application.nursing.database;

import android.graphics.Color;

import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.navigation.options.ItemTypeSettings;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.common.AppLogger;

public class VersionUpdater {

	/**
	 * Settings key read only by the theme conversion.
	 */
	private static String themeDefaultKey = "Color_Use_Theme_Default";
	public static String defaultKey = "Color_Use_Default";


	public static void upgrade(int fromVersion, int toVersion) {
		AppLogger.logMessage("VersionUpdater: from version " + fromVersion + " to " + toVersion);

		if (fromVersion < 46) {
			AppLogger.logMessage("updating copy database and todo alarms");
			CopyDatabaseService.scheduleBackups();
			TodoAlarmManager.getInstance().rescheduleAllAlarms();
		}

		if (fromVersion < 64) {
			AppLogger.logMessage("update trial mode");
			// When TrialStarted is set, the trial type is reset to TrialNone, with notification.
			if (Settings2.getInstance().getBoolean("TrialStarted")) {
				Settings2.getInstance().setIntNotify("Key_Trial_Type", Settings2.TrialNone);
			}
		}

		// Old theme settings are mapped onto explicit colors
		if (fromVersion > 1 && fromVersion < 79) {
			AppLogger.logMessage("Convert themes");
			// Makes sure the shared registry and its SqlDatabase exist; the returned value is not
			// kept.
			DatabaseRegistry.getInstance().getSqlDatabase();

			Settings2.getInstance().setBoolean(Settings2.KeyAddOldColors, true, false);

			if (Settings2.getInstance().getBoolean(themeDefaultKey)) {
				int primary = 0;
				int actionPrimary = 0;
				// A ThemeDay value outside 0 to 3 leaves both colors at 0, and that 0 is still
				// written.
				switch (Settings2.getInstance().getInt("ThemeDay")) {
					case 0:
						primary = Color.parseColor("#ff3f51b5");
						actionPrimary = Color.parseColor("#ff009688");
						break;
					case 1:
						primary = Color.parseColor("#0079BF");
						actionPrimary = Color.parseColor("#4691BC");
						break;
					case 2:
						primary = Color.parseColor("#757575");
						actionPrimary = Color.parseColor("#9e9e9e");
						break;
					case 3:
						primary = Color.parseColor("#00796b");
						actionPrimary = Color.parseColor("#009688");
						break;
				}
				ThemeColors.getInstance().setPrimaryColor(primary);
				ThemeColors.getInstance().setSecondaryColor(actionPrimary);
			}

			int accent = 0;
			int actionAccent = 0;
			// Night colors are converted whatever themeDefaultKey says; values other than 0 and 1
			// write 0.
			switch (Settings2.getInstance().getInt("ThemeNight")) {
				case 0:
					accent = Color.parseColor("#1A2352");
					actionAccent = Color.parseColor("#ff26a69a");
					break;
				case 1:
					accent = Color.parseColor("#424242");
					actionAccent = Color.parseColor("#9E9E9E");
					break;
			}
			ThemeColors.getInstance().setAccentColor(accent);
			ThemeColors.getInstance().setSelectedColor(actionAccent);

			// Copies the default palette's color for every item type into that type's settings
			// key.
			if (Settings2.getInstance().getBoolean(defaultKey)) {
				ItemTypeSettings defaults = ThemeColors.createDefaultPalette();
				for (EntryKind kind : ItemTypeSettings.getItemTypes()) {
					String key = ItemTypeSettings.getLabelKey(kind);
					ThemeColors.getInstance().setOptionColor(key, defaults.getValue(kind));
				}
			}
		}
	}

}
