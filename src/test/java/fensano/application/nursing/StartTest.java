package fensano.application.nursing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.wizard.WizardStartActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallAcceptsEulaRunsWizardAndEndsOnNursingDayPage() {
        AppHost.freshProcess();
        AppHost host = new AppHost();
        host.launch(ApplicationInititalizeActivity.class);
        host.runFor(200);
        assertTrue("EULA dialog: " + host.started(), host.top() instanceof CustomAlertDialog);

        host.click(R.id.Button_Positive);
        assertTrue("wizard: " + host.started(), host.top() instanceof WizardStartActivity);
        ((EditText) host.top().findViewById(R.id.EditName)).setText("Mia");
        while (host.top() instanceof WizardStartActivity) {
            host.click(R.id.NextButton);
        }

        assertTrue("day page: " + host.started(), host.top() instanceof DayPageFood);
        SqlDatabase db = DatabaseRegistry.getInstance().getSqlDatabase();
        assertTrue(db.isEulaAccepted());
        assertEquals("Mia", db.getProfile(Navigator.getInstance().getActiveProfileId()).getLabel());
    }

    @Test
    public void refusingTheEulaClosesTheApp() {
        AppHost.freshProcess();
        AppHost host = new AppHost();
        host.launch(ApplicationInititalizeActivity.class);
        host.runFor(200);
        assertTrue(host.top() instanceof CustomAlertDialog);

        host.click(R.id.Button_Negative);

        assertTrue("still open: " + host.activities(), host.activities().isEmpty());
        assertFalse(DatabaseRegistry.getInstance().getSqlDatabase().isEulaAccepted());
    }
}
