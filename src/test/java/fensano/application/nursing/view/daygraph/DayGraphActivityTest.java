/*
 * Opens the day graph through its tab and reads the totals it shows. Each total is computed off
 * the main thread, so the test polls the shown text until it matches. The first test stores two
 * nursing entries, checks the total for the opening range, then picks one week in the range dialog
 * and checks the label and the new total. The second test switches the type to averages and the
 * range to today, then checks the shown date span. freshSettings runs before each test, so neither
 * test depends on what the other stored.
 */
package fensano.application.nursing.view.daygraph;

import static fensano.application.nursing.activities.overviewactivity.OverviewActivityTest.at;
import static fensano.application.nursing.activities.overviewactivity.OverviewActivityTest.clickTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day graph as its tab opens it: the summary computed on its worker thread for the entries the
 * test stores, before and after the range dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DayGraphActivityTest {

    /**
     * Runs before every test, so each test starts from the state AppHost.freshProcess sets up and
     * not from what an earlier test left.
     */
    @Before
    public void freshSettings() throws Exception {
        AppHost.freshProcess();
    }

    /** Lets the calculation thread finish and its result reach the screen. */
    private static String nursingTotal(AppHost host, String expected) throws InterruptedException {
        // Each round sleeps 50 ms, lets the host settle and rereads Text_Feeding, for up to 100
        // rounds. It returns the last text seen, or null if the view was not found. That way, on a
        // timeout, assertEquals prints what was actually on screen.
        String shown = null;
        for (int i = 0; i < 100 && !expected.equals(shown); i++) {
            Thread.sleep(50);
            host.settle();
            TextView text = (TextView) host.top().findViewById(R.id.Text_Feeding);
            shown = text == null ? null : text.getText().toString();
        }
        return shown;
    }

    @Test
    public void showsTheNursingTotalOfItsRangeAndFollowsARangeChange() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        long profile = Navigator.getInstance().getActiveProfileId();
        FoodEntryDatabase food = FoodEntryDatabase.getInstance();
        // By the arguments of at, these are a 20-minute entry one day back and a 30-minute entry
        // ten days back. The true flag is passed through to saveEntry unchanged.
        food.saveEntry(new IntervalRecord(-1, profile, at(-1, 10, 0), at(-1, 10, 20), EntryKind.Nursing_Left, -1), true);
        food.saveEntry(new IntervalRecord(-1, profile, at(-10, 10, 0), at(-10, 10, 30), EntryKind.Nursing_Right, -1), true);

        clickTab(host, R.string.label_view_daygraph);
        assertTrue(host.started().toString(), host.top() instanceof DayGraphActivity);
        // The opening range covers both entries: 20 + 30 = 50 minutes, formatted from 3000
        // seconds.
        String month = DateHelper.formatDurationSeconds(50 * 60, true);
        // The expected text is passed in so nursingTotal can stop polling as soon as it appears.
        assertEquals(month, nursingTotal(host, month));

        host.click(R.id.Time_Button);
        assertTrue(host.top() instanceof DayGraphChangeTimeActivity);
        ((RadioButton) host.top().findViewById(R.id.radioButton1Week)).setChecked(true);
        // Checking the radio button closes the dialog, and settling lets the graph come back to
        // the top before the next asserts.
        host.settle();

        assertTrue(host.top() instanceof DayGraphActivity);
        assertEquals(host.top().getString(R.string.label_time_1Week),
                ((TextView) host.top().findViewById(R.id.Time_Button)).getText().toString());
        // One week reaches only the entry from one day back: 20 minutes, or 1200 seconds. The
        // ten-day-old entry drops out of the total.
        String week = DateHelper.formatDurationSeconds(20 * 60, true);
        assertEquals(week, nursingTotal(host, week));
    }

    @Test
    public void hourAveragesOfTodayCoverTodayAfterATypeChange() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        clickTab(host, R.string.label_view_daygraph);

        host.click(R.id.Type_Button);
        ((RadioButton) host.top().findViewById(R.id.RadioButtonAverage)).setChecked(true);
        host.settle();
        host.click(R.id.Time_Button);
        ((RadioButton) host.top().findViewById(R.id.radioButtonToday)).setChecked(true);
        host.settle();

        // The date is formatted with the same DateHelper instance the screen uses, so today's
        // range reads "<today> - <today>".
        String today = DateHelper.getInstance().formatDate(new java.util.Date());
        assertEquals(today + " - " + today, ((TextView) host.top().findViewById(R.id.Date)).getText().toString());
    }
}
