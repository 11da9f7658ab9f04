/*
 * Shows a shop page with one row per purchasable item. Each row has either a bought marker or a
 * buy button carrying the stored price, chosen from LicenseManager. Tapping buy starts
 * BillingActivityPurchase with that row's SKU and its own request code. When any child activity
 * returns, every row is rebuilt from LicenseManager, so a completed purchase shows as bought.
 */
package fensano.application.nursing.billing;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Map;

public class ShopActivity extends NursingSubActivity
{
	public static void start(final BaseActivity activity)
	{
		final Intent myIntent = new Intent(activity, ShopActivity.class);
		activity.startActivityForRequest(myIntent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void setupLayout(final FrameLayout TopNavigation, final TextView Title)
	{
		ThemeManager.getInstance().inflateLayout(R.layout.dialog_shop, TopNavigation, true);
		Title.setText(R.string.label_shop);

		// Rows are built only after the shop layout has been inflated, because populateItems looks
		// up MainView in it.
		populateItems();

		AppLogger.reportErrorAndStore("dialog", "shop");
	}

	private void populateItems()
	{
		// Existing rows are removed first, so the repeated call from onActivityResult does not
		// duplicate them. The price map is fetched once and shared by all eight rows.
		final LinearLayout MainView = (LinearLayout)findViewById(R.id.MainView);
		MainView.removeAllViews();
		final Map<Feature, String> prices = LicenseManager.getInstance().getPrices();

		addShopItem(MainView, prices, R.string.label_feeding, Feature.Feeding, LicenseManager.getInstance().isFeatureAvailable(Feature.Feeding), ActivityRequestCode.PurchaseFeedingFromShop);
		addShopItem(MainView, prices, R.string.label_pumping, Feature.Pumping, LicenseManager.getInstance().isFeatureAvailable(Feature.Pumping), ActivityRequestCode.PurchasePumpingFromShop);
		addShopItem(MainView, prices, R.string.label_addon_sleeping, Feature.Sleeping, LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping), ActivityRequestCode.PurchaseSleepingFromShop);
		addShopItem(MainView, prices, R.string.label_addon_event, Feature.Event, LicenseManager.getInstance().isFeatureAvailable(Feature.Event), ActivityRequestCode.PurchaseEventFromShop);
		addShopItem(MainView, prices, R.string.label_addon_measurement, Feature.Measurement, LicenseManager.getInstance().isFeatureAvailable(Feature.Measurement), ActivityRequestCode.PurchaseMeasurementFromShop);
		addShopItem(MainView, prices, R.string.label_addon_profile, Feature.Profile, LicenseManager.getInstance().isFeatureAvailable(Feature.Profile), ActivityRequestCode.PurchaseProfileFromShop);
		addShopItem(MainView, prices, R.string.label_addon_syncing, Feature.Syncing, LicenseManager.getInstance().isFeatureAvailable(Feature.Syncing), ActivityRequestCode.PurchaseSyncingFromShop);
		// The last row's feature is whatever getFullLicense returns, and its bought state comes
		// from isUnlocked rather than isFeatureAvailable.
		addShopItem(MainView, prices, R.string.label_addon_all, LicenseManager.getInstance().getFullLicense(), LicenseManager.getInstance().isUnlocked(), ActivityRequestCode.PurchaseAllFromShop);
	}

	/**
	 * Builds one row and appends it to mainView. featureAvailable alone decides between the bought
	 * state and the buy state.
	 */
	private void addShopItem(final LinearLayout mainView, final Map<Feature, String> prices, final int labelId, final Feature feature, final boolean featureAvailable, final ActivityRequestCode requestCode)
	{
		final View v = ThemeManager.getInstance().inflateLayout(R.layout.dialog_shop_part, mainView, false);
		((TextView)v.findViewById(R.id.Label)).setText(labelId);
		final TextView buyButton = (TextView)v.findViewById(R.id.BuyButton);
		final TextView boughtButton = (TextView)v.findViewById(R.id.BoughtButton);

		if (featureAvailable)
		{
			// The bought button gets the pressed background and has no click listener, so it only
			// displays state.
			ButtonBackgrounds.setPressedButtonBackground(boughtButton);
			buyButton.setVisibility(View.GONE);
			boughtButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// The price goes on a new line below the button's existing label. If prices are not
			// loaded yet (the map is empty), the button shows only the label.
			if (prices.containsKey(feature))
			{
				final String price = prices.get(feature);
				buyButton.setText(buyButton.getText() + "\n" + price);
			}
			ButtonBackgrounds.setDefaultButtonBackground(buyButton);
			buyButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Each row's request code comes back in onActivityResult, where
					// logPurchaseState receives it.
					BillingActivityPurchase.startPurchase(ShopActivity.this, feature.getSkuId(), requestCode);
				}
			});
			buyButton.setVisibility(View.VISIBLE);
			boughtButton.setVisibility(View.GONE);
		}

		mainView.addView(v);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Rows are rebuilt for any returning request, whatever its result code, so a completed
		// purchase shows as bought.
		populateItems();

		AppLogger.logPurchaseState(requestCode);
	}

	/**
	 * The public method with a View parameter has the signature an android:onClick layout
	 * attribute requires.
	 */
	public void onClose(final View v)
	{
		finish();
	}
}
