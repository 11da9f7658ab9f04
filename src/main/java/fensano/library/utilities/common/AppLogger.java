/*
 * Static logging and analytics facade that sends messages to Logcat, to the SQL database's log
 * table, and to Google Analytics events. Every Logcat write in this class happens only while
 * MyApplication.loggingEnabled is false. Whether a message is stored in the database depends on
 * the method: it can be unconditional, follow the cached debug-log setting, or follow the cached
 * sync log level. Error paths funnel into reportError, which tracks an "ERROR: "-prefixed event
 * through the lazily created AnalyticsTracker and stores "name-text". Purchase logging turns a
 * request code into license flags and sends them through reportErrorAndStore. installCrashReporter
 * puts an analytics exception reporter in front of whatever default uncaught-exception handler was
 * set before it.
 */
package fensano.library.utilities.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.navigation.options.Settings2;

public class AppLogger
{

	/**
	 * Created on the first getTracker call and then shared by every event-tracking method, so code
	 * here reaches it only through getTracker.
	 */
	private static AnalyticsTracker tracker = null;
	/**
	 * Boxed so that null can mean "not yet read from Settings2"; logMessage fills it on its first
	 * call and setDebugLogEnabled overwrites it.
	 */
	private static Boolean debugLogEnabled = null;

	private static AnalyticsTracker getTracker()
	{
		if (tracker == null)
			tracker = new AnalyticsTracker();
		return tracker;
	}

	/**
	 * Read only by flushLogStore; the analytics opt-out set by setTrackingEnabled is separate
	 * state and does not change this field.
	 */
	public static boolean trackingEnabled = true;

	/**
	 * Acts on the GoogleAnalytics instance for the application context.
	 */
	public static void setTrackingEnabled(boolean enabled)
	{
		// false OptOut
		GoogleAnalytics.getInstance(MyApplication.getAppContext()).setAppOptOut(!enabled);
	}

	/**
	 * The "EnableDebugLog" setting is read once and cached, so a later change to that setting
	 * reaches this method only through setDebugLogEnabled.
	 */
	public static void logMessage(String message)
	{
		if(debugLogEnabled == null)
		{
			debugLogEnabled = Settings2.getInstance().getBoolean("EnableDebugLog");
		}
		
		if(!MyApplication.loggingEnabled)
		{
			Log.println(Log.WARN, "Nursing", message);
		}
		
		if(debugLogEnabled)
		{
			DatabaseRegistry.getInstance().getSqlDatabase().insertLog(message);
		}
	}

	/**
	 * Prefixes the text with the simple class name of what, e.g. an instance of class Foo and
	 * "saved" give "Foo=>saved"; what must not be null.
	 */
	public static void logMessageFor(Object what, String message)
	{
		logMessage(what.getClass().getSimpleName() + "=>" + message);
	}

	/**
	 * Unlike logMessage, stores the message in the database whatever the debug-log setting is.
	 */
	public static void logWarningAndStore(String message)
	{
		if(!MyApplication.loggingEnabled)
		{
			Log.println(Log.WARN, "Nursing", message);
		}
		
		DatabaseRegistry.getInstance().getSqlDatabase().insertLog(message);
	}

	/**
	 * Logcat only, at ERROR priority; nothing is tracked or stored.
	 */
	public static void logError(String message)
	{
		if(!MyApplication.loggingEnabled)
		{
			Log.println(Log.ERROR, "Nursing", message);
		}
	}

	/**
	 * Logcat only, at INFO priority; nothing is tracked or stored.
	 */
	public static void logInfo(String message)
	{
		if(!MyApplication.loggingEnabled)
		{
			Log.println(Log.INFO, "Nursing", message);
		}
	}

	/**
	 * Goes through reportError, so this produces an "ERROR: <ClassName>" analytics event and a
	 * stored database entry, not only a log line.
	 */
	public static void logWithSimpleName(Object what, String text)
	{
		reportError(what.getClass().getSimpleName(), text);
	}

	public static void logExceptionFor(Object what, String text, Exception ex)
	{
		reportException(what.getClass().getSimpleName(), text, ex);
	}

	/**
	 * Null arguments become the text "null", so the event and the stored entry contain that word
	 * instead of a null value. Example: ("Sync", "upload") tracks category "ERROR: Sync" with
	 * "upload" and stores "Sync-upload".
	 */
	public static void reportError(String email, String doingWhat)
	{
		if (email == null)
			email = "null";
		if (doingWhat == null)
			doingWhat = "null";
		
		getTracker().trackEvent("ERROR: " + email, doingWhat);
		
		if(!MyApplication.loggingEnabled)
		{
			logError(email + " => " + doingWhat);
			Log.println(Log.ERROR, "Nursing", email + " => " + doingWhat);
		}
		
		if(!MyApplication.loggingEnabled)
		{
			// The new Exception carries the stack trace of this call, so ExceptionFormatter
			// receives the place from which reportError was reached.
			ExceptionFormatter.logException(new Exception());
		}
		DatabaseRegistry.getInstance().getSqlDatabase().insertLog(email + "-" + doingWhat);
	}

	/**
	 * The text is the localized message, or getMessage when that is null or empty, or "" when ex
	 * is null. Example: doingWhat "save" with message "disk full" reports "save Exception: disk
	 * full".
	 */
	public static void reportException(String email, String doingWhat, Exception ex)
	{
		String message = "";
		if (ex != null)
			message = ex.getLocalizedMessage();
		if (ex != null && (message == null || message.length() == 0))
			message = ex.getMessage();
		
		if(!MyApplication.loggingEnabled)
		{
			ExceptionFormatter.logException(ex);
		}
		
		reportError(email, doingWhat + " Exception: " + message);
	}

	public static void reportErrorAndStore(String email, String doingWhat)
	{
		recordError(email, doingWhat, true);
	}

	/**
	 * Unlike reportError, adds no "ERROR: " prefix and writes nothing to Logcat; store alone
	 * decides whether "email-doingWhat" goes to the database.
	 */
	public static void recordError(String email, String doingWhat, boolean store)
	{
		getTracker().trackEvent(email, doingWhat);
		if (store)
			DatabaseRegistry.getInstance().getSqlDatabase().insertLog(email + "-" + doingWhat);
	}

	/**
	 * A null ex leaves message as "" and prints "Exception: null"; the combined text is sent and
	 * stored by sendVersionedEvent.
	 */
	public static void logThrowable(String where, Exception ex)
	{
		String message = "";
		if (ex != null)
			message = ex.getLocalizedMessage();
		if (ex != null && (message == null || message.length() == 0))
			message = ex.getMessage();
		sendVersionedEvent(where + ", Exception: " + ex + ", Message: " + message + ",\nCallstack: " + ExceptionFormatter.formatException(ex));
	}

	public static void sendVersionedEvent(String info)
	{
		String version = "VERSION NOT FOUND";
		try
		{
			PackageInfo pinfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
			// Example: versionName "2.3" and versionCode 41 give "2.3 (41)"; if the lookup throws
			// NameNotFoundException, the default text is kept.
			version = pinfo.versionName + " (" + pinfo.versionCode + ")";
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		String ename = MyApplication.getAppContext().getResources().getString(R.string.app_name);
		EasyTracker t = EasyTracker.getInstance(MyApplication.getAppContext());
		// Event category is the version string, action is the info text and label is the app name,
		// with no value.
		t.send(MapBuilder.createEvent(version, info, ename, null).build());
		
		if(!MyApplication.loggingEnabled)
		{
			Log.println(Log.WARN, "Nursing", info);
		}
		
		// Stored in the database on every call, whatever the logging flags are.
		DatabaseRegistry.getInstance().getSqlDatabase().insertLog(info);
	}

	/**
	 * The setting is read on each call, so start and stop are paired only if "UseGoogleAnalytics"
	 * keeps the same value between them.
	 */
	public static void trackActivityStart(Activity act)
	{
		if (Settings2.getInstance().getBoolean("UseGoogleAnalytics"))
		{
			EasyTracker.getInstance(act).activityStart(act);
		}
	}

	public static void trackActivityStop(Activity act)
	{
		if (Settings2.getInstance().getBoolean("UseGoogleAnalytics"))
		{
			EasyTracker.getInstance(act).activityStop(act);
		}
	}

	public static void installCrashReporter()
	{
		// Any exception during setup is swallowed; because replacing the default handler is the
		// last step, a failure before it leaves the previous handler in place.
		try
		{
			// get the EasyTracker instance
			EasyTracker easyTracker = EasyTracker.getInstance(MyApplication.getAppContext());
			// create an instance of the Exception Reporter
			ExceptionReporter myHandler = new ExceptionReporter(easyTracker, // Currently
																				// used
																				// Tracker.
					GAServiceManager.getInstance(), // Current Google Analytics
													// Service Manager.
					Thread.getDefaultUncaughtExceptionHandler(), // Current
																	// default
																	// uncaught
																	// exception
																	// handler.
					MyApplication.getAppContext()); // Context of the application.
			// optional: setting a custom exception parser
			myHandler.setExceptionParser(new AnalyticsExceptionParser());

			// Make myHandler the new default uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The value comes straight from the tracker's getDaysSinceLastEntry; calling it creates the
	 * tracker if needed.
	 */
	public static int getPendingLogCount()
	{
		return getTracker().getDaysSinceLastEntry();
	}

	/**
	 * Sends the tracker's daily-login event only while trackingEnabled is true.
	 */
	public static void flushLogStore()
	{
		if (trackingEnabled)
			getTracker().trackDailyLogin();
	}

	/**
	 * Logs the payment state with a certain request ID.
	 */
	public static void logPurchaseState(int reqid)
	{

		// The request code's name becomes the event action, and the license flags become the
		// label.
		String action = ActivityRequestCode.nameForRequestCode(reqid);

		String label = "";
		// Example label: "success=true;all=false;trial=false;trialStarted=true", stored as
		// "<action>-<label>" through recordError.
		label += "success=" + isPurchaseSuccessful(reqid) + ";";
		label += "all=" + LicenseManager.getInstance().isUnlocked() + ";";
		label += "trial=" + isTrialPurchase(reqid) + ";";
		label += "trialStarted=" + LicenseManager.getInstance().isTrialStarted();

		reportErrorAndStore(action, label);
	}

	/**
	 * reqid is compared with ActivityRequestCode ordinals, so reordering that enum changes which
	 * feature matches. Codes not listed here, including PurchaseAllFromShop, give false.
	 */
	private static boolean isTrialPurchase(int reqid)
	{

		if (reqid == ActivityRequestCode.PurchaseFeedingFromComment.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Feeding);
		}
		else if (reqid == ActivityRequestCode.PurchaseFeedingFromFeeding.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Feeding);
		}
		else if (reqid == ActivityRequestCode.PurchaseFeedingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Feeding);
		}
		else if (reqid == ActivityRequestCode.PurchasePumping.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Pumping);
		}
		else if (reqid == ActivityRequestCode.PurchasePumpingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Pumping);
		}
		else if (reqid == ActivityRequestCode.PurchaseSleeping.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Sleeping);
		}
		else if (reqid == ActivityRequestCode.PurchaseSleepingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Sleeping);
		}
		else if (reqid == ActivityRequestCode.PurchaseEvent.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Event);
		}
		else if (reqid == ActivityRequestCode.PurchaseEventFromShop.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Event);
		}
		else if (reqid == ActivityRequestCode.PurchaseMeasurement.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Measurement);
		}
		else if (reqid == ActivityRequestCode.PurchaseMeasurementFromShop.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Measurement);
		}
		else if (reqid == ActivityRequestCode.PurchaseProfile.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Profile);
		}
		else if (reqid == ActivityRequestCode.PurchaseProfileFromShop.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Profile);
		}
		else if (reqid == ActivityRequestCode.PurchaseSyncing.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Syncing);
		}
		else if (reqid == ActivityRequestCode.PurchaseSyncingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isTrialActive(Feature.Syncing);
		}

		return false;
	}

	/**
	 * Same mapping as isTrialPurchase, but it checks whether the feature is enabled;
	 * PurchaseAllFromShop checks the full unlock instead. Unknown codes give false.
	 */
	private static boolean isPurchaseSuccessful(int reqid)
	{
		if (reqid == ActivityRequestCode.PurchaseFeedingFromComment.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Feeding);
		}
		else if (reqid == ActivityRequestCode.PurchaseFeedingFromFeeding.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Feeding);
		}
		else if (reqid == ActivityRequestCode.PurchaseFeedingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Feeding);
		}
		else if (reqid == ActivityRequestCode.PurchasePumping.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Pumping);
		}
		else if (reqid == ActivityRequestCode.PurchasePumpingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Pumping);
		}
		else if (reqid == ActivityRequestCode.PurchaseSleeping.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Sleeping);
		}
		else if (reqid == ActivityRequestCode.PurchaseSleepingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Sleeping);
		}
		else if (reqid == ActivityRequestCode.PurchaseEvent.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Event);
		}
		else if (reqid == ActivityRequestCode.PurchaseEventFromShop.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Event);
		}
		else if (reqid == ActivityRequestCode.PurchaseMeasurement.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Measurement);
		}
		else if (reqid == ActivityRequestCode.PurchaseMeasurementFromShop.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Measurement);
		}
		else if (reqid == ActivityRequestCode.PurchaseProfile.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Profile);
		}
		else if (reqid == ActivityRequestCode.PurchaseProfileFromShop.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Profile);
		}
		else if (reqid == ActivityRequestCode.PurchaseAllFromShop.ordinal())
		{
			return LicenseManager.getInstance().isUnlocked();
		}
		else if (reqid == ActivityRequestCode.PurchaseSyncing.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Syncing);
		}
		else if (reqid == ActivityRequestCode.PurchaseSyncingFromShop.ordinal())
		{
			return LicenseManager.getInstance().isEnabled(Feature.Syncing);
		}

		return false;
	}

	public static void setDebugLogEnabled(boolean enabled)
	{
		AppLogger.debugLogEnabled = enabled;
	}

	/**
	 * UNDEFINED means the level has not yet been loaded from the database config.
	 */
	private static LogLevel syncLogLevel = LogLevel.UNDEFINED;
	
	/**
	 * Writes to Logcat through logError and buffers the message in the database only when its
	 * level is at least the sync log level.
	 */
	public static void logWithLevel(String message, LogLevel level)
	{
		if(!MyApplication.loggingEnabled)
		{
			logError(message);
		}
		
		if(syncLogLevel == LogLevel.UNDEFINED)
		{
			// Integer.parseInt throws NumberFormatException if the stored value is not a decimal
			// integer. A stored 2 maps back to UNDEFINED, so the config is read again on the next
			// call.
			int logLevel = Integer.parseInt(DatabaseRegistry.getInstance().getSqlDatabase().getConfig("SyncLogLevel"));
			syncLogLevel = LogLevel.fromLevel(logLevel);
		}
		
		// Example: with syncLogLevel LOW (0), both LOW and HIGH messages are buffered; with HIGH
		// (1), LOW messages are dropped.
		if(level.getLevel() >= syncLogLevel.getLevel())
		{
			DatabaseRegistry.getInstance().getSqlDatabase().bufferLog(message);
		}
	}

	/**
	 * Unknown numbers become HIGH, and 2 sets UNDEFINED, which makes the next logWithLevel reload
	 * the level from the config.
	 */
	public static void setSyncLogLevel(int level)
	{
		AppLogger.syncLogLevel = LogLevel.fromLevel(level);
	}
}
