/*
 * Decides which paid features the user may use by combining purchase records read through a
 * FeatureCache with a time-limited trial whose start time is kept in Settings2. isEnabled accepts
 * a feature that was bought on its own, or any feature once isUnlocked holds through an
 * all-features product or more than two single features. isFeatureAvailable adds the trial on top
 * of that, except for Profile and Syncing. One shared instance holds the cache, and reset clears
 * it after the billing data is refreshed.
 */
package fensano.application.nursing.billing;

import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;

import java.util.Date;
import java.util.Map;

public class LicenseManager {

	private FeatureCache store;

	/**
	 * Created by the first getInstance call; every later call returns that same object.
	 */
	private static LicenseManager instance = null;

	public static LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}

	private LicenseManager() {
		store = new FeatureCache();
	}

	public void reset() {
		store.clear();
	}

	public boolean isEnabled(Feature feature) {

		if (feature == null) {
			AppLogger.logError("ERROR: LicenseManager#isEnabled: called with Null! returning ok");
			return true;
		}

		if (!store.isFeaturePurchased(feature) && !isUnlocked()) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * For example, if Feeding, Sleeping and Pumping were bought, countFeatures gives 3, which is
	 * above 2, so every feature unlocks without any all-features product.
	 */
	public boolean isUnlocked() {
		boolean bolAll = store.isFeaturePurchased(Feature.All_0) || store.isFeaturePurchased(Feature.All_1)
				|| store.isFeaturePurchased(Feature.All_2);
		return bolAll || countFeatures() > 2;
	}

	public Map<Feature, String> getPrices() {
		return store.getPrices();
	}

	/**
	 * Counts how many of the seven single-feature products are purchased, giving a result from 0
	 * to 7.
	 */
	private int countFeatures() {
		int count = 0;
		if (store.isFeaturePurchased(Feature.Feeding)) {
			count++;
		}
		if (store.isFeaturePurchased(Feature.Sleeping)) {
			count++;
		}
		if (store.isFeaturePurchased(Feature.Profile)) {
			count++;
		}
		if (store.isFeaturePurchased(Feature.Pumping)) {
			count++;
		}
		if (store.isFeaturePurchased(Feature.Event)) {
			count++;
		}
		if (store.isFeaturePurchased(Feature.Measurement)) {
			count++;
		}
		if (store.isFeaturePurchased(Feature.Syncing)) {
			count++;
		}
		return count;
	}

	/**
	 * Picks the all-features product that matches how many features are already owned, with the
	 * count capped at 2: owning none gives "full_0_001", one gives "full_1_001", and two or more
	 * give "full_2_001".
	 */
	public Feature getFullLicense() {
		int cntFeatures = countFeatures();
		if (cntFeatures > 2) {
			cntFeatures = 2;
		}
		return Feature.fromSkuId("full_" + cntFeatures + "_001");
	}

	// DEMO support starts here
	public boolean isTrialStarted() {
		long started = Settings2.getInstance().getLong("TrialStarted");
		return started > 0;
	}

	/**
	 * The trial lasts seven days when Key_Trial_Type equals TrialNone and one day otherwise. For
	 * Measurement it also ends once the database holds more than three entries. Example: a trial
	 * started 30 hours ago under TrialNone has 108,000,000 ms elapsed, below 604,800,000, so it is
	 * still active.
	 */
	public boolean isTrialActive(Feature feature) {
		long started = Settings2.getInstance().getLong("TrialStarted");
		if (started < 0) {
			return false;
		}
		if (feature == Feature.Measurement) {
			MeasurementDatabase db = MeasurementDatabase.getInstance();
			if (db.count() > 3) {
				return false;
			}
		}
		long demoThreshold;
		if (Settings2.getInstance().getInt("Key_Trial_Type") == Settings2.TrialNone)
			demoThreshold = 86400000L * 7;
		else
			demoThreshold = 86400000L;
		long timeElapsed = new Date().getTime() - started;
		return (timeElapsed < demoThreshold);
	}

	/**
	 * The start time is written only once, so calling this again never extends the trial.
	 */
	public void startTrial() {
		if (!isTrialStarted()) {
			Settings2.getInstance().setLong("TrialStarted", new Date().getTime(), false);
		}
	}

	/**
	 * Composite entry kinds are always allowed; every other kind is mapped through its category to
	 * a feature.
	 */
	public boolean isEntryEnabled(EntryKind entry) {
		if (entry.isComposite()) {
			return true;
		} else {
			Feature feature = featureOf(entry);
			return isFeatureAvailable(feature);
		}
	}

	/**
	 * A category with no case here maps to Feature.Undefined, which then goes through
	 * isFeatureAvailable like any other feature.
	 */
	private Feature featureOf(EntryKind entry) {
		return entry.getGroup() == Category.Food ? Feature.Feeding : entry.getGroup() == Category.Pumping ? Feature.Pumping
				: entry.getGroup() == Category.Sleeping ? Feature.Sleeping : entry.getGroup() == Category.Event ? Feature.Event
						: entry.getGroup() == Category.Measurement ? Feature
								.Measurement : Feature.Undefined;
	}

	public boolean isFeatureAvailable(Feature feature) {
		// Profile and Syncing are special and have no trial
		if ((feature == Feature.Profile) || (feature == Feature.Syncing)) {
			return isEnabled(feature);
		} else {
			return isEnabled(feature) || isTrialActive(feature);
		}
	}

	public int getTrialDaysElapsed() {
		long started = Settings2.getInstance().getLong("TrialStarted");
		if (started < 0) {
			return 0;
		}
		// Counts whole days, truncated, so 47 hours since the start gives 1.
		return (int) ((new Date().getTime() - started) / 86400000L);
	}
}
