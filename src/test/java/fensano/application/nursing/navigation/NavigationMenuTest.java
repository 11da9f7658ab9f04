/*
 * Exercises profile handling from the navigation drawer, checking each step against the
 * SqlDatabase from DatabaseRegistry and Navigator's active profile id. Creating a second profile
 * first meets the upgrade screen. The tests then write a profile purchase into Settings2 and reset
 * LicenseManager. After that the creation wizard runs, and profiles are switched, renamed and
 * deleted. makeProfile walks the wizard, and editFromDrawer opens a profile's edit screen from its
 * drawer row.
 */
package fensano.application.nursing.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeProfileActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.wizard.WizardStartActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {

    private static SqlDatabase db() {
        return DatabaseRegistry.getInstance().getSqlDatabase();
    }

    /**
     * Sets the name on the wizard's first page, then presses Next as often as needed until another
     * activity is on top; the caller asserts which one that is.
     */
    private static void makeProfile(AppHost host, String name) {
        host.clickText(R.string.label_create_new_profile);
        assertTrue(host.top() instanceof WizardStartActivity);
        ((EditText) host.top().findViewById(R.id.EditName)).setText(name);
        while (host.top() instanceof WizardStartActivity) {
            host.click(R.id.NextButton);
        }
    }

    /**
     * Finds the view showing the name inside the drawer body and clicks the EditButton in that
     * view's parent row. The name must be in the drawer, or row is null and the call fails.
     * settle() lets the edit screen come up before the caller checks host.top().
     */
    private static void editFromDrawer(AppHost host, String name) {
        View row = AppHost.findText(host.top().findViewById(R.id.MenuBodyLayout), name);
        ((View) row.getParent()).findViewById(R.id.EditButton).performClick();
        host.settle();
    }

    @Test
    public void secondProfileIsMadeBehindTheProfileFeatureAndSwitchedTo() {
        AppHost host = AppHost.startAccepted();
        host.clickText(R.string.label_create_new_profile);
        // Without a purchase, creating a profile leads to UpgradeProfileActivity. host.started()
        // is added to the failure message.
        assertTrue("not bought: " + host.started(), host.top() instanceof UpgradeProfileActivity);
        host.back();

        // the purchase as the store's answer records it
        Settings2.getInstance().setString("sku", "profile001::", false);
        Settings2.getInstance().setBoolean("Sku_Filled", true, false);
        // LicenseManager is reset after both writes; the next create then reaches the wizard
        // instead of the upgrade screen, as the following asserts show.
        LicenseManager.getInstance().reset();
        makeProfile(host, "Ben");
        assertTrue(host.top() instanceof DayPageFood);
        // The profile that exists after the accepted start plus Ben makes two.
        assertEquals(2, db().countProfiles());

        // Clicking Ben's name in the drawer makes it active, checked both in the database and in
        // the page's NameView.
        host.clickText("Ben");
        assertEquals("Ben", db().getProfile(Navigator.getInstance().getActiveProfileId()).getLabel());
        assertEquals("Ben", ((TextView) host.top().findViewById(R.id.NameView)).getText().toString());

        // the page's profile button goes on to the next profile
        host.click(R.id.ProfileLayout);
        // With Ben active, the second of two profiles, the button wraps round to the first profile
        // returned by getAllProfiles.
        assertEquals(db().getAllProfiles().get(0).getId(), Navigator.getInstance().getActiveProfileId());
    }

    @Test
    public void profileIsEditedAndAnotherDeleted() {
        AppHost host = AppHost.startAccepted();
        Settings2.getInstance().setString("sku", "profile001::", false);
        Settings2.getInstance().setBoolean("Sku_Filled", true, false);
        LicenseManager.getInstance().reset();
        makeProfile(host, "Ben");
        // Ben is taken as index 1 of getAllProfiles, which relies on the list putting the starting
        // profile first.
        long ben = db().getAllProfiles().get(1).getId();

        editFromDrawer(host, "Ben");
        assertTrue(host.top() instanceof EditProfileActivity);
        ((EditText) host.top().findViewById(R.id.EditName)).setText("Benjamin");
        // Leaving the edit screen with back is enough for the new label to be stored; no save
        // button is pressed.
        host.back();
        assertEquals("Benjamin", db().getProfile(ben).getLabel());

        editFromDrawer(host, "Benjamin");
        ((android.view.ViewGroup) host.top().findViewById(R.id.ActionBarButtonPanel)).getChildAt(0).performClick();
        host.settle();
        host.click(R.id.Button_Positive);
        assertTrue(host.top() instanceof DayPageFood);
        assertNull(db().getProfile(ben));
        assertEquals(1, db().countProfiles());
        // Once Ben is deleted, the only remaining profile is the active one.
        assertEquals(db().getAllProfiles().get(0).getId(), Navigator.getInstance().getActiveProfileId());
    }
}
