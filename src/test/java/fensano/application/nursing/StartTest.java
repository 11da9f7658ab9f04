/*
 * Drives the app under Robolectric from a fresh install through its first screens, using AppHost
 * to launch activities, click views and let queued work run. Each test begins with freshInstall,
 * which calls AppHost.freshProcess, launches ApplicationInititalizeActivity and runs it for 200
 * ms. The tests cover accepting and refusing the EULA, walking the setup wizard to the nursing day
 * page, the food checkbox on the wizard's widgets page, and a wizard that gets a result before its
 * pages are laid out. Stored state is read back through the DatabaseRegistry, Navigator and
 * Settings2 singletons.
 */
package fensano.application.nursing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.wizard.WizardStartActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static AppHost freshInstall() {
        AppHost.freshProcess();
        AppHost host = new AppHost();
        host.launch(ApplicationInititalizeActivity.class);
        // Every test expects the EULA dialog to be on top after this run.
        host.runFor(200);
        return host;
    }

    @Test
    public void freshInstallAcceptsEulaRunsWizardAndEndsOnNursingDayPage() {
        AppHost host = freshInstall();
        assertTrue("EULA dialog: " + host.started(), host.top() instanceof CustomAlertDialog);

        // Accepting the EULA leads straight into the wizard.
        host.click(R.id.Button_Positive);
        assertTrue("wizard: " + host.started(), host.top() instanceof WizardStartActivity);
        ((EditText) host.top().findViewById(R.id.EditName)).setText("Mia");
        // Next is clicked for as long as the wizard is in front, so the test does not depend on
        // how many pages the wizard has.
        while (host.top() instanceof WizardStartActivity) {
            host.click(R.id.NextButton);
        }

        assertTrue("day page: " + host.started(), host.top() instanceof DayPageFood);
        SqlDatabase db = DatabaseRegistry.getInstance().getSqlDatabase();
        assertTrue(db.isEulaAccepted());
        // The name typed on the first wizard page becomes the label of the active profile.
        assertEquals("Mia", db.getProfile(Navigator.getInstance().getActiveProfileId()).getLabel());
    }

    @Test
    public void refusingTheEulaClosesTheApp() {
        AppHost host = freshInstall();
        assertTrue(host.top() instanceof CustomAlertDialog);

        host.click(R.id.Button_Negative);

        // An empty activity list is how the host shows that the app closed.
        assertTrue("still open: " + host.activities(), host.activities().isEmpty());
        assertFalse(DatabaseRegistry.getInstance().getSqlDatabase().isEulaAccepted());
    }

    @Test
    public void foodUncheckedOnTheWidgetsPageStaysOffAfterSwipingAwayAndBack() {
        AppHost host = freshInstall();
        host.click(R.id.Button_Positive);
        // The profile id the wizard was started with keys the notification setting read at the
        // end. It is -1 if the extra is missing.
        long profile = host.top().getIntent().getLongExtra("ProfileId", -1);
        host.click(R.id.NextButton);
        host.click(R.id.NextButton);
        // Two Next clicks reach the widgets page, pager index 2, where tapping the food panel
        // toggles the food checkbox.
        host.click(R.id.PanelFood);
        // swipe back to the image page and forward to the widgets page again
        ViewPager pager = (ViewPager) host.top().findViewById(R.id.ViewPager);
        // Index 1 is the image page. settle lets the page-change handlers run before the pager
        // moves back to index 2.
        pager.setCurrentItem(1);
        host.settle();
        pager.setCurrentItem(2);
        host.settle();

        assertFalse(((CheckBox) host.top().findViewById(R.id.Checkbox_Food)).isChecked());
        Settings2 settings = Settings2.getInstance();
        // 2 is the value stored for this profile's food notification when it is unchecked.
        assertEquals("food notification as unchecked", 2, settings.getInt(settings.notificationKey(Category.Food, true, profile)));
    }

    @Test
    public void recreatedWizardHandsAnEarlyResultToItsPagesOnceTheyAreShown() {
        AppHost host = freshInstall();
        host.click(R.id.Button_Positive);

        // the wizard is created anew while the gallery is in front, and the result arrives before
        // its pager has been laid out
        ActivityController<WizardStartActivity> wizard =
                Robolectric.buildActivity(WizardStartActivity.class, host.top().getIntent()).create().start();
        // onActivityResult is protected, so it is called through reflection. Request code 1,
        // RESULT_CANCELED and null data are delivered while the activity is only created and
        // started, before resume lays out its pager.
        ReflectionHelpers.callInstanceMethod(wizard.get(), "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
        wizard.resume().visible();
        // Runs the main looper's queued tasks, so that any deferred handing of the result to the
        // pages happens before the check.
        shadowOf(Looper.getMainLooper()).idle();

        // The early result must not make the wizard finish.
        assertFalse(wizard.get().isFinishing());
    }
}
