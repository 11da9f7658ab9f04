/*
 * Keeps the app's settings as string key/value pairs in the SQL database's config store and shares
 * them through one lazily created instance. Constructing that instance runs initDefaults, which
 * mostly fills keys whose stored value is empty and migrates a few older keys. Typed getters parse
 * the stored string and fall back to false, -1, an empty string or a caller default when that
 * fails. Setters write the string form and, when asked, call updateLayout on every registered
 * Refreshable. notificationKey builds the per-profile keys that initDefaults seeds and that the
 * shown flags extend.
 */
package fensano.application.nursing.navigation.options;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryRecord;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Settings2 {
    /**
     * Created by the first getInstance call and kept in this static field afterwards.
     */
    private static Settings2 instance = null;

    /**
     * These int options are stored as decimal strings, for example ButtonStyleColored as "0" and
     * ButtonStylePlain as "1".
     */
    public static int ButtonStyleColored = 0;
    public static int ButtonStylePlain = 1;
    public static int ButtonStyleOutlined = 2;
    public static int ButtonStyleFlat = 3;

    public static int AgeFormatNone = 0;
    public static int AgeFormatDays = 1;
    public static int AgeFormatMonths = 2;

    public static int UnitMetric = 0;
    public static int UnitImperial = 1;

    public static int ThemeLight = 0;
    public static int ThemeDark = 1;
    public static int ThemeSystem = 2;

    public static int TrialNone = 0;
    public static int TrialActive = 1;

    public static int UpdateIntervalNever = 0;
    public static int UpdateIntervalDaily = 1;
    public static int UpdateIntervalWeekly = 2;

    public static int StartPageFirst = 0;
    public static int StartPageSecond = 1;
    public static int StartPageThird = 2;

    /**
     * The color keys hold hex strings that initDefaults builds from the app's color resources with
     * ThemeColors.toHexString.
     */
    public static String KeyAddOldColors = "Add_Old_Colors";
    public static String KeyColorPrimary = "Color_Primary";
    public static String KeyColorAccent = "Color_Accent";
    public static String KeyColorPrimaryNight = "Color_Primary_Night";
    public static String KeyColorAccentNight = "Color_Accent_Night";

    public static String KeyColorNursingLeft = "Color_NursingLeft";
    public static String KeyColorNursingRight = "Color_NursingRight";
    public static String KeyColorFeeding = "Color_Feeding";
    public static String KeyColorPumpingLeft = "Color_Pumping_Left";
    public static String KeyColorPumpingRight = "Color_Pumping_Right";
    public static String KeyColorPumpingBoth = "Color_Pumping_Both";
    public static String KeyColorSleeping = "Color_Sleeping";
    public static String KeyColorCrying = "Color_Crying";

    public static String KeyColorFeedingWater = "Color_Feeding_Water";
    public static String KeyColorFeedingFormula = "Color_Feeding_Formula";
    public static String KeyColorFeedingMothermilk = "Color_Feeding_Mothermilk";

    public static String KeyShowOnlyCurrentDay = "ShowOnlyCurrentDayInDayView";
    public static String KeyStartTimeAtEnd = "StartTimeCalculationAtEnd";
    public static String KeyStartTimeAtEndPumping = "StartTimeCalculationAtEndPumping";
    public static String KeyFeedingDefaultEntry = "FeedingDefaultEntry";

    public static String KeyErrorAuth = "Error_Auth";
    public static String KeyActiveLanguage = "ActiveLanguage";

    /**
     * Field initializers run before the constructor body, so store is already set when
     * initDefaults reads it; the database registry must therefore be usable before the first
     * getInstance call.
     */
    private SqlDatabase store = DatabaseRegistry.getInstance().getSqlDatabase();
    private List<Refreshable> listeners = new ArrayList<>();

    public Settings2() {
        initDefaults();
    }

    /**
     * Synchronized so two threads cannot both see null and each build an instance, which would run
     * initDefaults twice.
     */
    public static synchronized Settings2 getInstance() {
        if (instance == null) {
            instance = new Settings2();
        }

        return instance;
    }

    /**
     * Most blocks follow one rule: an empty stored string counts as unset and gets a default, so a
     * second run on a filled store writes nothing for those keys. The exceptions are the
     * per-profile notification keys and the unit block below.
     */
    protected void initDefaults() {
        Resources r = MyApplication.getAppContext().getResources();

        if (store.getConfig("NursingButtonStyle").isEmpty()) {
            store.setConfig("NursingButtonStyle",  "" + StartPageSecond);
        }

        // Checked before SyncMaster gets its own default below, so Error_Auth is seeded only on a
        // store where SyncMaster had never been set; once SyncMaster exists, an empty Error_Auth
        // stays empty.
        if (store.getConfig("SyncMaster").isEmpty() && store.getConfig(KeyErrorAuth).isEmpty()) {
            store.setConfig(KeyErrorAuth, "false");
        }
        if (store.getConfig("ShowLanguage").isEmpty()) {
            store.setConfig("ShowLanguage", "true");
        }
        if (store.getConfig("SyncMaster").isEmpty()) {
            store.setConfig("SyncMaster", "false");
        }
        if (store.getConfig("SyncLogLevel").isEmpty()) {
            store.setConfig("SyncLogLevel", "" + LogLevel.HIGH.getLevel());
        }
        if (store.getConfig("SyncAccountName").isEmpty()) {
            store.setConfig("SyncAccountName", "");
        }
        if (store.getConfig("SyncEnabled").isEmpty()) {
            store.setConfig("SyncEnabled", "false");
        }
        if (store.getConfig("SyncResourceId").isEmpty()) {
            store.setConfig("SyncResourceId", "");
        }
        if (store.getConfig("SyncLastDate").isEmpty()) {
            store.setConfig("SyncLastDate", "-1");
        }
        if (store.getConfig("SyncLastTime").isEmpty()) {
            store.setConfig("SyncLastTime", "-1");
        }


        if (store.getConfig(KeyAddOldColors).isEmpty()) {
            store.setConfig(KeyAddOldColors, "false");
        }
        if (store.getConfig("ShowNotificationWarning").isEmpty()) {
            // On Lollipop or later only the warning flag is written, as false. On older versions
            // each profile returned by getAllProfiles also gets its six notification keys set to
            // "2", named like notificationKey builds them, for example NotificationNursingRunning7
            // for profile 7.
            if (ViewUtils.isLollipopOrLater()) {
                store.setConfig("ShowNotificationWarning", "false");
            }
            else {
                store.setConfig("ShowNotificationWarning", "true");

                for (EntryRecord profile : store.getAllProfiles()) {
                    long id = profile.getId();
                    store.setConfig("NotificationNursingRunning" + id, "2");
                    store.setConfig("NotificationPumpingRunning" + id, "2");
                    store.setConfig("NotificationSleepingRunning" + id, "2");
                    store.setConfig("NotificationNursingStopped" + id, "2");
                    store.setConfig("NotificationPumpingStopped" + id, "2");
                    store.setConfig("NotificationSleepingStopped" + id, "2");
                }
            }
        }
        if (store.getConfig("UpdateIntervalFood").isEmpty()) {
            store.setConfig("UpdateIntervalFood", "" + UpdateIntervalNever);
        }
        if (store.getConfig("UpdateIntervalPumping").isEmpty()) {
            store.setConfig("UpdateIntervalPumping", "" + UpdateIntervalNever);
        }
        if (store.getConfig("UpdateIntervalSleeping").isEmpty()) {
            store.setConfig("UpdateIntervalSleeping", "" + UpdateIntervalDaily);
        }


        // The resources come from the application context read into r above, so the stored default
        // follows the app's color resources.
        if (store.getConfig(KeyColorPrimary).isEmpty()) {
            store.setConfig(KeyColorPrimary, ThemeColors.toHexString(r.getColor(R.color.Color_Default)));
        }
        if (store.getConfig(KeyColorAccent).isEmpty()) {
            store.setConfig(KeyColorAccent, ThemeColors.toHexString(r.getColor(R.color.Color_Default_Accent)));
        }
        if (store.getConfig(KeyColorPrimaryNight).isEmpty()) {
            store.setConfig(KeyColorPrimaryNight, ThemeColors.toHexString(r.getColor(R.color.Color_Default_Night)));
        }
        if (store.getConfig(KeyColorAccentNight).isEmpty()) {
            store.setConfig(KeyColorAccentNight, ThemeColors.toHexString(r.getColor(R.color.Color_Default_Accent_Night)));
        }

        if (store.getConfig(KeyColorNursingLeft).isEmpty()) {
            store.setConfig(KeyColorNursingLeft, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Nursing_Left)));
        }
        if (store.getConfig(KeyColorNursingRight).isEmpty()) {
            store.setConfig(KeyColorNursingRight, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Nursing_Right)));
        }
        if (store.getConfig(KeyColorFeeding).isEmpty()) {
            store.setConfig(KeyColorFeeding, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Feeding)));
        }
        if (store.getConfig(KeyColorPumpingLeft).isEmpty()) {
            store.setConfig(KeyColorPumpingLeft, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Pumping_Left)));
        }
        if (store.getConfig(KeyColorPumpingRight).isEmpty()) {
            store.setConfig(KeyColorPumpingRight, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Pumping_Right)));
        }
        if (store.getConfig(KeyColorPumpingBoth).isEmpty()) {
            store.setConfig(KeyColorPumpingBoth, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Pumping_Both)));
        }
        if (store.getConfig(KeyColorSleeping).isEmpty()) {
            store.setConfig(KeyColorSleeping, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Sleeping)));
        }
        if (store.getConfig(KeyColorCrying).isEmpty()) {
            store.setConfig(KeyColorCrying, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Crying)));
        }

        if (store.getConfig(KeyColorFeedingFormula).isEmpty()) {
            store.setConfig(KeyColorFeedingFormula, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Feeding_Formula)));
        }
        if (store.getConfig(KeyColorFeedingMothermilk).isEmpty()) {
            store.setConfig(KeyColorFeedingMothermilk, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Feeding_Mothermilk)));
        }
        if (store.getConfig(KeyColorFeedingWater).isEmpty()) {
            store.setConfig(KeyColorFeedingWater, ThemeColors.toHexString(r.getColor(R.color.Color_Init_Feeding_Water)));
        }


        if (store.getConfig(KeyShowOnlyCurrentDay).isEmpty()) {
            store.setConfig(KeyShowOnlyCurrentDay, "true");
        }
        if (store.getConfig(KeyStartTimeAtEnd).isEmpty()) {
            store.setConfig(KeyStartTimeAtEnd, "false");
        }
        if (store.getConfig(KeyStartTimeAtEndPumping).isEmpty()) {
            store.setConfig(KeyStartTimeAtEndPumping, "true");
        }
        if (store.getConfig(KeyFeedingDefaultEntry).isEmpty()) {
            store.setConfig(KeyFeedingDefaultEntry, "false");
        }
        if (store.getConfig("Help_LongPressed").isEmpty()) {
            store.setConfig("Help_LongPressed", "false");
        }

        if (store.getConfig("UseGoogleAnalytics").isEmpty()) {
            store.setConfig("UseGoogleAnalytics", "true");
        }
        if (store.getConfig("AllView").isEmpty()) {
            store.setConfig("AllView", "false");
        }

        if (store.getConfig("Sku_Filled").isEmpty()) {
            store.setConfig("Sku_Filled", "false");
        }

        if (store.getConfig("SkuDetails_Filled").isEmpty()) {
            store.setConfig("SkuDetails_Filled", "false");
        }

        if (store.getConfig("SeviceConnectionFillDatabaseExecuted").isEmpty()) {
            store.setConfig("SeviceConnectionFillDatabaseExecuted", "false");
        }

        // Migrates the older UseColoredButtons_Day flag: if it is missing or "true" the day style
        // becomes ButtonStyleColored ("0"), any other value gives ButtonStylePlain ("1").
        if (store.getConfig("ButtonStyle_Day").isEmpty()) {
            if (store.getConfig("UseColoredButtons_Day").isEmpty() || store.getConfig("UseColoredButtons_Day").equals("true")) {
                store.setConfig("ButtonStyle_Day", "" + ButtonStyleColored);
            }
            else {
                store.setConfig("ButtonStyle_Day", "" + ButtonStylePlain);
            }
        }

        // Unlike the day branch, a missing UseColoredButtons_Night gives ButtonStylePlain; only a
        // stored "true" gives ButtonStyleColored.
        if (store.getConfig("ButtonStyle_Night").isEmpty()) {
            if (store.getConfig("UseColoredButtons_Night").equals("true")) {
                store.setConfig("ButtonStyle_Night", "" + ButtonStyleColored);
            }
            else {
                store.setConfig("ButtonStyle_Night", "" + ButtonStylePlain);
            }
        }

        if (store.getConfig("IconStyle_Day").isEmpty()) {
            store.setConfig("IconStyle_Day", "" + ButtonStyleColored);
        }

        if (store.getConfig("IconStyle_Night").isEmpty()) {
            store.setConfig("IconStyle_Night", "" + ButtonStyleColored);
        }

        if (store.getConfig("BackgroundPrimary").isEmpty()) {
            store.setConfig("BackgroundPrimary", "0");
        }

        if (store.getConfig("SkuDetails_Filled").isEmpty()) {
            store.setConfig("SkuDetails_Filled", "false");
        }
        // Runs before the unit block below, so on a store with no LengthUnit the head unit becomes
        // metric "0" even where the locale then makes the other units imperial; with LengthUnit
        // "1" already stored, HeadUnit copies "1".
        if (store.getConfig("HeadUnit").isEmpty()) {
            String defaultValue = "" + UnitMetric;
            if (!store.getConfig("LengthUnit").isEmpty()) {
                defaultValue = store.getConfig("LengthUnit");
            }
            store.setConfig("HeadUnit", defaultValue);
        }
        // If any one of the three units is unset, all three are rewritten from the default locale,
        // replacing the other two even when they were set: a country of US gives UnitImperial
        // ("1"), any other country UnitMetric ("0").
        if (store.getConfig("WeightUnit").isEmpty() || store.getConfig("LengthUnit").isEmpty() || store.getConfig("VolumeUnit").isEmpty()) {
            int value = UnitMetric;
            Locale cl = Locale.getDefault();
            if (cl.getCountry().toLowerCase().equals("us")) {
                value = UnitImperial;
            }
            store.setConfig("WeightUnit", "" + value);
            store.setConfig("LengthUnit", "" + value);
            store.setConfig("VolumeUnit", "" + value);
        }
        // Written only when the logger reports pending entries; with a count of zero the key stays
        // empty and the check runs again the next time an instance is built.
        if (store.getConfig("NumberDaysOnline").isEmpty()) {
            int count = AppLogger.getPendingLogCount();
            if (count > 0) {
                store.setConfig("NumberDaysOnline", Integer.toString(count));
                AppLogger.reportErrorAndStore("InitialDayCount", "Start");
            }
        }
        if (store.getConfig("LastDayOfYear").isEmpty()) {
            store.setConfig("LastDayOfYear", "-1");
        }
        if (store.getConfig("UseButtons").isEmpty()) {
            store.setConfig("UseButtons", "true");
        }
        if (store.getConfig("ShowNursing").isEmpty()) {
            store.setConfig("ShowNursing", "true");
        }
        if (store.getConfig("ShowPumping").isEmpty()) {
            store.setConfig("ShowPumping", "true");
        }
        if (store.getConfig("ShowSleeping").isEmpty()) {
            store.setConfig("ShowSleeping", "true");
        }
        if (store.getConfig("ShowEvent").isEmpty()) {
            store.setConfig("ShowEvent", "true");
        }
        if (store.getConfig("ShowMeasurement").isEmpty()) {
            store.setConfig("ShowMeasurement", "true");
        }
        if (store.getConfig("EnableDebugLog").isEmpty()) {
            store.setConfig("EnableDebugLog", "false");
        }
        // All three backup flags default to true, which makes updateBackupCheckBoxes leave only
        // its first box enabled.
        if (store.getConfig("BackupDaily").isEmpty()) {
            store.setConfig("BackupDaily", "true");
        }
        if (store.getConfig("BackupWeekly").isEmpty()) {
            store.setConfig("BackupWeekly", "true");
        }
        if (store.getConfig("BackupYearly").isEmpty()) {
            store.setConfig("BackupYearly", "true");
        }
        if (store.getConfig("ShowReviewPart").isEmpty()) {
            store.setConfig("ShowReviewPart", "true");
        }
        if (store.getConfig("ShowSDRightPart").isEmpty()) {
            store.setConfig("ShowSDRightPart", "true");
        }
        if (store.getConfig("ReviewNextRemember").isEmpty()) {
            store.setConfig("ReviewNextRemember", "-1");
        }
        if (store.getConfig("Theme").isEmpty()) {
            store.setConfig("Theme", "" + ThemeLight);
        }
        if (store.getConfig("TrialStarted").isEmpty()) {
            store.setConfig("TrialStarted", "-1");
        }
        if (store.getConfig("Key_Trial_Type").isEmpty()) {
            store.setConfig("Key_Trial_Type", "" + TrialActive);
        }
        if (store.getConfig("StopSleepingIfNursing").isEmpty()) {
            store.setConfig("StopSleepingIfNursing", "false");
        }
        if (store.getConfig("StopNursingIfSleeping").isEmpty()) {
            store.setConfig("StopNursingIfSleeping", "false");
        }
        if (store.getConfig("Key_AgeFormat").isEmpty()) {
            store.setConfig("Key_AgeFormat", "" + AgeFormatMonths);
        }
        if (store.getConfig("Key_All_Vertical").isEmpty()) {
            store.setConfig("Key_All_Vertical", "false");
        }
    }

    /**
     * The list keeps each listener until removeListener is called with it; notifyListeners calls
     * updateLayout on each.
     */
    public void addListener(Refreshable listener) {
        listeners.add(listener);
    }

    public void removeListener(Refreshable listener) {
        listeners.remove(listener);
    }

    /**
     * Stores Boolean.toString, so the value reads back as "true" or "false"; a null value throws
     * NullPointerException before anything is written.
     */
    public synchronized void setBoolean(String key, Boolean value, boolean notify) {
        store.setConfig(key, value.toString());
        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; an empty value, any
     * other text or an exception from the store all yield false.
     */
    public Boolean getBoolean(String key) {
        Boolean value = false;
        try {
            String str = store.getConfig(key);
            value = Boolean.parseBoolean(str);
        }
        catch (Exception e) {
        }
        return value;
    }

    public synchronized void setString(String key, String value, boolean notify) {
        store.setConfig(key, value);
        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Returns whatever the store returns; only an exception falls back to the empty string.
     */
    public String getString(String key) {
        String value ="";
        try {
            value = store.getConfig(key);
        }
        catch (Exception e) {

        }
        return value;
    }

    /**
     * Returns -1 when the stored text is not a decimal int, including the empty string of an unset
     * key; a stored "-1" reads the same, so the two cases look alike to callers.
     */
    public int getInt(String key) {
        int value = -1;
        try {
            value = Integer.parseInt(store.getConfig(key));
        }
        catch (Exception e) {

        }
        return value;
    }

    /**
     * Unlike getInt, an unset key gives the caller's default; non-empty text that does not parse,
     * such as "abc", also gives the default.
     */
    public int getIntOrDefault(String key, int defaultValue) {
        try {
            String str = store.getConfig(key);
            if (!str.isEmpty()) {
                return Integer.parseInt(str);
            }
        }
        catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Same fallback as getInt: -1 for unset or unparsable values, which matches the "-1" seeded
     * for keys such as SyncLastDate and TrialStarted.
     */
    public long getLong(String key) {
        long value = -1;
        try {
            value = Long.parseLong(store.getConfig(key));
        }
        catch (Exception e) {
        }
        return value;
    }

    public void setInt(String key, int value, boolean notify) {
        store.setConfig(key, Integer.toString(value));

        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Writes the int and then notifies every registered listener.
     */
    public void setIntNotify(String key, int value) {
        setInt(key, value, true);
    }

    public void setLong(String key, long value, boolean notify) {
        store.setConfig(key, Long.toString(value));
        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Iterates over a copy, so a listener that adds or removes listeners inside updateLayout does
     * not break this loop; such changes apply from the next notification.
     */
    public synchronized void notifyListeners() {
        List<Refreshable> collection = new ArrayList<>(this.listeners);
        for (Refreshable listener : collection) {
            listener.updateLayout();
        }
    }

    /**
     * Picks a prefix by category and running state, with Food mapping to the Nursing prefixes,
     * then appends the profile id. For example Sleeping, stopped, profile 3 gives
     * "NotificationSleepingStopped3". Any other category leaves the prefix empty, so the key is
     * just the id, such as "3".
     */
    public String notificationKey(Category category, boolean isRunning, long profileId) {
        String key = "";
        if (category == Category.Food) {
            if (isRunning) {
                key = "NotificationNursingRunning";
            }
            else {
                key = "NotificationNursingStopped";
            }
        }
        else if (category == Category.Sleeping) {
            if (isRunning) {
                key = "NotificationSleepingRunning";
            }
            else {
                key = "NotificationSleepingStopped";
            }
        }
        else if (category == Category.Pumping) {
            if (isRunning) {
                key = "NotificationPumpingRunning";
            }
            else {
                key = "NotificationPumpingStopped";
            }
        }

        key += profileId;

        return key;
    }

    /**
     * Appends "_shown" to the notification key and stores true without notifying listeners, for
     * example "NotificationPumpingRunning3_shown".
     */
    public void markNotificationShown(Category category, boolean isRunning, long profileId) {
        String key = notificationKey(category, isRunning, profileId) + "_shown";
        setBoolean(key, true, false);
    }

    /**
     * Reads the same "_shown" key; one that was never marked reads as false through getBoolean.
     */
    public boolean isNotificationShown(Category category, boolean isRunning, long profileId) {
        String key = notificationKey(category, isRunning, profileId) + "_shown";
        return getBoolean(key);
    }
}
