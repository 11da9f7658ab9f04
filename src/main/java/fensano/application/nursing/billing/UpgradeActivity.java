/*
 * Base for upgrade dialogs that offer either one feature's product or the all-features product,
 * plus a trial button when one applies. startUpgrade maps an entry's category to a concrete
 * subclass and starts it. setupLayout inflates the shared dialog and then calls the subclass's
 * onDialogReady, which uses showUpgradeOptions to fill in the text, prices and button actions. A
 * result returned from the purchase flow is logged and closes the dialog.
 */
package fensano.application.nursing.billing;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.Category;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Map;

public abstract class UpgradeActivity extends NursingSubActivity {

	/**
	 * Started from an existing activity, so no new-task flag is added.
	 */
	public static void startUpgrade(final BaseActivity activity, final EntryKind type) {
		Intent intent = upgradeIntentFor(activity, type.getGroup());
		activity.startActivity(intent);
	}

	public static void startUpgrade(Context context, EntryKind type) {
		Intent intent = upgradeIntentFor(context, type.getGroup());
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context that
		// is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * One subclass exists for each of the five categories; any other category yields null.
	 */
	private static Intent upgradeIntentFor(Context context, Category type) {
		return (type == Category.Food) ? new Intent(context, UpgradeFeedingActivity.class) : (type == Category.Pumping) ? new Intent(
				context, UpgradePumpingActivity.class) : (type == Category.Sleeping) ? new Intent(context, UpgradeSleepingActivity.class)
				: (type == Category.Event) ? new Intent(context, UpgradeEventActivity.class) : (type == Category.Measurement) ? new Intent(
						context, UpgradeMeasurementActivity.class) : null;
	}

	@Override
	protected void setupLayout(FrameLayout parent, TextView title) {
		// The layout must be inflated before onDialogReady runs so that showUpgradeOptions can
		// find its views by id.
		ThemeManager.getInstance().inflateLayout(R.layout.dialog_upgrade_license, parent, true);
		title.setText(R.string.label_upgrade_title);
		onDialogReady();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.logPurchaseState(requestCode);
		finish();
	}


	protected abstract boolean onDialogReady();

	/**
	 * Replaces {PriceStr} in the feature text with " (X)" when getPrices holds price X for the
	 * feature, and with nothing otherwise. It then appends the all-features text, priced the same
	 * way using the product from getFullLicense.
	 */
	protected boolean showUpgradeOptions(int txtId, final String tag, final BaseActivity activity, final Feature feature,
			final ActivityRequestCode requestCode) {
		Map<Feature, String> prices = LicenseManager.getInstance().getPrices();

		final TextView txtUpgradeText = (TextView) findViewById(R.id.UpgradeText);
		String featurePrice = (prices.containsKey(feature)) ? " (" + prices.get(feature) + ")" : "";
		String txtContent = getResources().getString(txtId).replace("{PriceStr}", featurePrice);
		Feature fullFeature = LicenseManager.getInstance().getFullLicense();
		String fullPrice = (prices.containsKey(fullFeature)) ? " (" + prices.get(fullFeature) + ")" : "";
		txtContent += "\n\n" + getResources().getString(R.string.label_upgrade_all_text).replace("{PriceStr}", fullPrice);
		TextView btnClose = (TextView) findViewById(R.id.Button_Upgrade_Close);
		// The close button stays a plain dismiss for Profile and Syncing, which have no trial, or
		// once a trial has started. Otherwise it becomes a start-trial button, and the trial
		// paragraph is appended to the text.
		if ((feature == Feature.Profile) || (feature == Feature.Syncing) || LicenseManager.getInstance().isTrialStarted()) {
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppLogger.logWithSimpleName(tag, "perhaps_later");
					finish();
				}
			});
		} else {
			btnClose.setText(getResources().getString(R.string.label_start_demo_mode));
			txtContent += "\n\n" + getResources().getString(R.string.label_start_demo_text);
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLogger.logWithSimpleName(tag, "start_trial");
					LicenseManager.getInstance().startTrial();
					finish();
				}
			});
		}
		// Set only after the trial branch, because that branch may add to txtContent.
		txtUpgradeText.setText(txtContent);
		final TextView btnUpgradeFeature = (TextView) findViewById(R.id.Button_Upgrade_AddOn);
		btnUpgradeFeature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLogger.logWithSimpleName(tag, "upgrade addon");
				// Passes the caller's activity and request code to BillingActivityPurchase along
				// with this feature's SKU.
				BillingActivityPurchase.startPurchase(activity, feature.getSkuId(), requestCode);
			}
		});
		final TextView btnUpgradeAll = (TextView) findViewById(R.id.Button_Upgrade_All);
		btnUpgradeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLogger.logWithSimpleName(tag, "upgrade all");
				// The full-license product is looked up again at click time, so it reflects the
				// purchases held at that moment.
				BillingActivityPurchase.startPurchase(activity, LicenseManager.getInstance().getFullLicense().getSkuId(), requestCode);
			}
		});
		return true;
	}

}
