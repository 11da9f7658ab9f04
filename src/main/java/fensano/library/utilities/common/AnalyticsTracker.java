/*
 * Queues category and action pairs and, while the UseGoogleAnalytics setting is on, sends each one
 * to Google Analytics through EasyTracker and also writes it to the Android log. Before each send,
 * isReadyToSend loads the app version once and rebuilds a pipe-separated dimensions string from
 * the app name, the stored days-online count and license and trial flags. trackDailyLogin keeps a
 * persisted day of year and days-online counter in Settings2 and emits a User-Login event when the
 * day changes. The public methods are synchronized, which guards the pending list and cached
 * strings they share.
 */
package fensano.library.utilities.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.navigation.options.Settings2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sends events to Google Analytics together with the app version and a summary of the license state.
 */
public class AnalyticsTracker {

	/**
	 * Filled by trackEvent and copied then cleared by flushEvents, so a queued event is sent at
	 * most once.
	 */
	private List<AnalyticsEvent> pendingEvents = new ArrayList<AnalyticsEvent>();
	
	/**
	 * Empty means "not loaded yet"; isReadyToSend loads it on demand and reuses it afterwards.
	 */
	private String appVersion = "";
	private String customDimensions = "";

	/**
	 * -1 forces the persisted value to be read on the first call in this process.
	 */
	private int lastDayOfYear = -1;														// used to track daily logins
	
	public synchronized void trackEvent(String category, String action) {
		// When the setting is off the event is dropped, not kept for later.
		if (Settings2.getInstance().getBoolean("UseGoogleAnalytics")) { 
			pendingEvents.add(new AnalyticsEvent(category, action));

			flushEvents();
		}
	}

	public synchronized int getDaysSinceLastEntry() {
		int days = 0;

		Entry lastEntry = DatabaseRegistry.getInstance().getEntryRouter().findLatest(DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId(), 
		new Category[] {Category.Food, Category.Sleeping, Category.Pumping, Category.Event});

		if (lastEntry != null) {
			Date lastDate = lastEntry.getStartTime();
			// Subtracting 0.5 before rounding works like truncation: 2.9 days gives round(2.4) =
			// 2, and 0.3 days gives round(-0.2) = 0; max clamps start times in the future to 0.
			days = (int) Math.max(0, Math.round(((new Date().getTime() - lastDate.getTime()) / 1000. / 60. / 60. / 24.) - 0.5));
		}

		return days;
	}

	public synchronized void trackDailyLogin() {
		int currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		// Skips the settings read once today has already been counted in this process.
		if (lastDayOfYear != currentDayOfYear) {
			// Re-reads the stored day so a restart on the same day does not count a second login.
			lastDayOfYear = Settings2.getInstance().getInt("LastDayOfYear");
			if (lastDayOfYear != currentDayOfYear) {
				// stored days on line
				int daysonline = Settings2.getInstance().getInt("NumberDaysOnline");

				daysonline++;

				// Both values are stored before tracking, so the dimensions built during the send
				// already carry the new days-online count.
				Settings2.getInstance().setIntNotify("NumberDaysOnline", daysonline);
				Settings2.getInstance().setIntNotify("LastDayOfYear", currentDayOfYear);

				trackEvent("User", "Login");
				flushEvents();
			}
		}
	}

	private void flushEvents() {
		if (isReadyToSend()) {
			List<AnalyticsEvent> copy = new ArrayList<AnalyticsEvent>(pendingEvents);
			pendingEvents.clear();
			
			// send custom event
			for (AnalyticsEvent event : copy) {
				// Sent with the version as event category, this label as action and the dimensions
				// as label; for example "User-Login".
				String fullLabel = event.getFirst() + "-" + event.getSecond();
				// log locally
				Log.println(Log.ERROR, "Analytics:"+appVersion+"|" + customDimensions, fullLabel);
				
				// but also send online
				EasyTracker.getInstance(MyApplication.getAppContext()).send(MapBuilder.createEvent(appVersion, fullLabel, customDimensions, null).build());
			}
		}
	}

	private boolean isReadyToSend() {
		// Both helpers return true on every path, so the result is true; the order loads the
		// version before building the dimensions.
		boolean isReadyToSend = true;
		if (appVersion.isEmpty())
			isReadyToSend = loadAppVersion();
		
		if (isReadyToSend)
			isReadyToSend = buildCustomDimensions();
		
		return isReadyToSend;
	}

	private boolean loadAppVersion() {
		try {
			PackageInfo info = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
			if (info != null)
				appVersion = info.versionName+" ("+info.versionCode+")";
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup leaves a marker text, so the lookup is not retried; if
			// getPackageInfo returns null the version stays empty and is tried again on the next
			// send.
			appVersion = "VERSION NOT FOUND";
		}		
		
		return true;
	}

	private boolean buildCustomDimensions() {
		int daysonline = Settings2.getInstance().getInt("NumberDaysOnline");
		
		// Assigned, not appended, so each send starts fresh, e.g.
		// "Name|12|F=T|S=F|Pu=F|E=T|M=F|Pr=F|A=F|TS=T|TE=T|TC=3".
		customDimensions = MyApplication.getAppContext().getResources().getString(R.string.app_name);
		customDimensions += "|" + daysonline;

		// add current feature state as flags
		boolean canUseFeeding = LicenseManager.getInstance().isFeatureAvailable(Feature.Feeding);
		customDimensions += "|F=" + toFlag(canUseFeeding);
		
		boolean canUseSleeping = LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping);
		customDimensions += "|S=" + toFlag(canUseSleeping);
		
		boolean canUsePumping = LicenseManager.getInstance().isFeatureAvailable(Feature.Pumping);
		customDimensions += "|Pu=" + toFlag(canUsePumping);

		boolean canUseEvent = LicenseManager.getInstance().isFeatureAvailable(Feature.Event);
		customDimensions += "|E=" + toFlag(canUseEvent);
		
		boolean canUseMeasurement = LicenseManager.getInstance().isFeatureAvailable(Feature.Measurement);
		customDimensions += "|M=" + toFlag(canUseMeasurement);

		boolean canUseProfile = LicenseManager.getInstance().isFeatureAvailable(Feature.Profile);
		customDimensions += "|Pr=" + toFlag(canUseProfile);
		
		boolean isUnlocked = LicenseManager.getInstance().isUnlocked();
		customDimensions += "|A=" + toFlag(isUnlocked);		
		
		// trial state
		boolean isTrialStarted = LicenseManager.getInstance().isTrialStarted();
		customDimensions += "|TS=" + toFlag(isTrialStarted);		

		// Trial activity is checked only for the Feeding feature.
		boolean isTrialActive = LicenseManager.getInstance().isTrialActive(Feature.Feeding);
		customDimensions += "|TE=" + toFlag(isTrialActive);

		customDimensions += "|TC=" + LicenseManager.getInstance().getTrialDaysElapsed();
		
	
		return true;
	}

	private String toFlag(boolean value) {
		return value ? "T" : "F";
	}
}
