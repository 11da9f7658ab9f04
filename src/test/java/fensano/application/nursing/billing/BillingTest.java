/*
 * Tests licensing and purchases: the shop screen, the trial started from the upgrade screen, how
 * purchases returned by the in-app billing service are recorded, and how cached purchase strings
 * in Settings2 unlock features through LicenseManager. Each test begins from AppHost.freshProcess
 * with a first profile. refreshLicence binds the licence fill connection and idles the main looper
 * before any assertions. One test binds a Stub billing service whose purchase signature is
 * expected not to verify, and checks that nothing is recorded.
 */
package fensano.application.nursing.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.database.MeasurementRecord;
import fensano.application.nursing.services.ServicesAppState;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.navigation.options.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from AppHost.freshProcess and makes sure a first profile exists, which
        // the profile-scoped rows below need.
        AppHost.freshProcess();
        DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false);
    }

    /** The app's licence refresh, as it runs at start-up. */
    private static void refreshLicence() {
        new ServiceConnectionFillDatabase().bind();
        // The bind's callbacks run as main-looper work, so the looper is idled before the test
        // reads the settings the refresh writes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertRowsUnbought(LinearLayout rows) {
        // The shop shows 8 rows. With nothing owned, each has Buy visible and Bought GONE.
        assertEquals(8, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            assertEquals("row " + i, View.VISIBLE, row.findViewById(R.id.BuyButton).getVisibility());
            assertEquals("row " + i, View.GONE, row.findViewById(R.id.BoughtButton).getVisibility());
        }
    }

    @Test
    public void shopListsEveryFeatureAsNotBought() {
        refreshLicence();
        // With the default binding, the refresh still ends with Sku_Filled set.
        assertTrue(Settings2.getInstance().getBoolean("Sku_Filled"));
        AppHost host = new AppHost();
        ShopActivity shop = (ShopActivity) host.launch(ShopActivity.class);
        assertRowsUnbought((LinearLayout) shop.findViewById(R.id.MainView));
    }

    @Test
    public void purchaseThroughTheStandInLeavesTheFeatureLocked() {
        refreshLicence();
        AppHost host = new AppHost();
        ShopActivity shop = (ShopActivity) host.launch(ShopActivity.class);
        LinearLayout rows = (LinearLayout) shop.findViewById(R.id.MainView);
        rows.getChildAt(0).findViewById(R.id.BuyButton).performClick();
        host.settle();

        // The buy tap starts the purchase activity, checked by name among started activities. No
        // purchase comes back, so Feeding stays unavailable and every row stays unbought.
        assertTrue(host.started().contains("BillingActivityPurchase"));
        assertFalse(LicenseManager.getInstance().isFeatureAvailable(Feature.Feeding));
        assertRowsUnbought((LinearLayout) shop.findViewById(R.id.MainView));
    }

    @Test
    public void upgradeScreenStartsTrialThatEndsWithTimeOrMeasurementCount() {
        AppHost host = new AppHost();
        // Sleeping is locked while the upgrade screen is up; closing it starts the trial.
        UpgradeActivity.startUpgrade(RuntimeEnvironment.getApplication(), EntryKind.Sleeping);
        host.settle();
        assertFalse(LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping));
        host.click(R.id.Button_Upgrade_Close);

        assertTrue(LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping));
        assertTrue(LicenseManager.getInstance().isFeatureAvailable(Feature.Measurement));
        // The trial covers Sleeping and Measurement, but not Syncing.
        assertFalse("no trial for Syncing", LicenseManager.getInstance().isFeatureAvailable(Feature.Syncing));

        long profile = Navigator.getInstance().getActiveProfileId();
        // Four measurement rows are saved. The measurement trial ends after 3 rows, so Measurement
        // becomes unavailable while the time-based Sleeping trial still holds.
        for (int i = 0; i < 4; i++) {
            MeasurementDatabase.getInstance().saveEntry(new MeasurementRecord(-1, profile, new Date(), 4000.0 + i, null, null), true);
        }
        assertFalse("measurement trial ends after 3 rows", LicenseManager.getInstance().isFeatureAvailable(Feature.Measurement));
        assertTrue(LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping));

        // TrialStarted is moved one day (86,400,000 ms) plus one second into the past, just past
        // the one-day limit.
        Settings2.getInstance().setLong("TrialStarted", System.currentTimeMillis() - 86400000L - 1000, false);
        assertFalse("trial of one day is over", LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping));
        LicenseManager.getInstance().startTrial();
        // Calling startTrial again does not restart a trial that has already run.
        assertFalse("a trial starts once only", LicenseManager.getInstance().isFeatureAvailable(Feature.Sleeping));
    }

    @Test
    public void paidPurchaseWithUnverifiedSignatureIsNotRecorded() {
        // The Stub answers with success codes, no SKU details, and one purchase of feeding001 in
        // state 0 whose signature string is expected not to verify.
        IInAppBillingService.Stub paid = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String p, String t) { return 0; }
            public Bundle getSkuDetails(int v, String p, String t, Bundle skus) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return b;
            }
            public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) { return new Bundle(); }
            public Bundle getPurchases(int v, String p, String t, String token) {
                Bundle b = new Bundle();
                b.putInt("RESPONSE_CODE", 0);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(
                        "{\"productId\":\"feeding001\",\"purchaseState\":0}")));
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("c2lnbmF0dXJl")));
                return b;
            }
        };
        // Robolectric is told to return this Stub to a bindService call with the billing bind
        // intent for the store package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), paid);

        refreshLicence();

        // The sku cache does not gain feeding001 and Feeding stays disabled, because the
        // unverified purchase is not recorded.
        assertFalse(Settings2.getInstance().getString("sku").contains("feeding001"));
        assertFalse(LicenseManager.getInstance().isEnabled(Feature.Feeding));
    }

    @Test
    public void cachedPurchasesUnlockTheirFeatureAndAllWhenMoreThanTwo() {
        // The sku setting lists purchases separated by "::". With Sku_Filled set, reset makes
        // LicenseManager reflect the new string.
        Settings2.getInstance().setString("sku", "feeding001::", false);
        Settings2.getInstance().setBoolean("Sku_Filled", true, false);
        LicenseManager.getInstance().reset();
        assertTrue(LicenseManager.getInstance().isEnabled(Feature.Feeding));
        assertFalse(LicenseManager.getInstance().isEnabled(Feature.Pumping));
        // With a single purchase, getFullLicense reports All_1.
        assertEquals(Feature.All_1, LicenseManager.getInstance().getFullLicense());

        // Three purchases, more than two, unlock everything: isUnlocked holds and every Feature is
        // available, Syncing included.
        Settings2.getInstance().setString("sku", "feeding001::sleeping001::event001::", false);
        LicenseManager.getInstance().reset();
        assertTrue(LicenseManager.getInstance().isUnlocked());
        for (Feature f : Feature.values()) {
            assertTrue(f.toString(), LicenseManager.getInstance().isFeatureAvailable(f));
        }
    }
}
