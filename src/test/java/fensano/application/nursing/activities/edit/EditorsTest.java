/*
 * Exercises the entry editors end to end from a day page started by DayAppState. It covers a
 * formula feeding added through the bottle button, the start of a running nursing timer moved from
 * its list row, an event type added and then renamed, and a pumped amount edited under imperial
 * units. Each test clicks through the chain of screens (upgrade trial, name, amount, time picker,
 * editor) and checks which activity is on top at each step. It then reads the stored entry back
 * from the database for the active profile and compares it with what was typed.
 */
package fensano.application.nursing.activities.edit;

import static fensano.application.nursing.activities.ActivityRequestCode.EditLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.navigation.options.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The editors as the day page opens them: a feeding button, the running row.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * Every database read below is scoped to the profile Navigator marks active, so the reads
     * match the entries the tests store.
     */
    private static long profile() {
        return Navigator.getInstance().getActiveProfileId();
    }

    /** Types the time into the open time picker (day, month, year, hour, minute, second) and confirms. */
    private static void pickTime(AppHost host, Calendar time) {
        // On failure the message lists the started activities, which shows where the click chain
        // went instead of the picker.
        assertTrue(host.started().toString(), host.top() instanceof ChangeTimeActivity);
        List<EditText> fields = host.timeFields();
        // Calendar months are zero based, hence MONTH + 1: a time in March gives 3 in the second
        // field. Seconds are always typed as 0, matching minutesAgo, which clears them.
        int[] values = {time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.MONTH) + 1, time.get(Calendar.YEAR),
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), 0};
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText("" + values[i]);
        }
        host.click(R.id.Button_OK);
    }

    private static Calendar minutesAgo(int minutes) {
        // Seconds and milliseconds are cleared so the expected instant is a whole minute, which is
        // all the picker can express. For example, at 10:30:42, minutesAgo(45) gives 09:45:00.000.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, -minutes);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    @Test
    public void feedingAddedInTheEditorKeepsItsAmountAndChangedStart() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // Metric volume units are set so the typed 120 is expected back unchanged as the stored
        // amount.
        Settings2.getInstance().setInt("VolumeUnit", Settings2.UnitMetric, true);
        Activity page = host.top();

        // The first bottle tap meets the upgrade screen. Closing it starts the trial, and the
        // second tap reaches the formula editor.
        host.click(R.id.Food_Bottle);
        assertTrue(host.started().toString(), host.top() instanceof UpgradeActivity);
        host.click(R.id.Button_Upgrade_Close);
        host.click(R.id.Food_Bottle);

        // formula asks for its name, then for the amount
        assertTrue(host.started().toString(), host.top() instanceof EditFoodTypeActivity);
        ((EditText) host.top().findViewById(R.id.ValueView)).setText("Pre");
        host.click(R.id.Button_OK);
        assertTrue(host.started().toString(), host.top() instanceof ChangeAmountAndUnitActivity);
        ((EditText) host.top().findViewById(R.id.AmountView)).setText("120");
        host.click(R.id.Button_OK);
        assertTrue(host.top() instanceof EditFoodActivity);

        // Picking a start 45 minutes back lets the assertion below tell the picked time from one
        // taken at save time.
        Calendar start = minutesAgo(45);
        host.click(R.id.EditStartDate);
        pickTime(host, start);
        host.click(R.id.Button_Save_New_Composite);

        // Saving must return to the very same day page instance, so the list checked at the end is
        // the one the user sees.
        assertTrue(host.started() + " " + host.top(), host.top() == page);
        List<Entry> entries = FoodEntryDatabase.getInstance().listEntries(profile());
        assertEquals(1, entries.size());
        FeedingEntry feeding = (FeedingEntry) entries.get(0);
        assertEquals(EntryKind.Feeding_Formula, feeding.getKind());
        assertEquals("Pre", feeding.getDetails());
        assertEquals(120, feeding.getAmount(), 0.001);
        // A delta of 999 ms allows for milliseconds the saved time may carry beyond the whole
        // minute picked.
        assertEquals(start.getTimeInMillis(), feeding.getStartTime().getTime(), 999);
        assertEquals(1, ((ListView) page.findViewById(R.id.Main_EntryListView)).getAdapter().getCount());
    }

    @Test
    public void runningTimersStartIsMovedFromItsRow() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        DayPageFood page = (DayPageFood) host.top();
        // Starting the right side creates a running entry, which the test expects as row 0 of the
        // entry list.
        host.click(R.id.Food_StartRightButton);

        ListView list = (ListView) page.findViewById(R.id.Main_EntryListView);
        // The row view is built straight from the adapter and clicked, which reaches the row's own
        // click handler and opens the running-entry editor.
        list.getAdapter().getView(0, null, list).performClick();
        host.settle();
        assertTrue(host.started().toString(), host.top() instanceof EditRunningEntryActivity);
        Calendar start = minutesAgo(25);
        host.click(R.id.EditStartDate);
        pickTime(host, start);
        host.click(R.id.Button_Save);

        assertTrue(host.top() == page);
        // the picker keeps the milliseconds of the time it started from
        assertEquals(start.getTimeInMillis(), FoodEntryDatabase.getInstance().findStartObject(profile()).getDate().getTime(), 999);
        // The span is in seconds. The start was moved 25 minutes back, so stopping now must give
        // at least 1500 s. Up to 1620 s is allowed, covering the seconds dropped by minutesAgo and
        // the time the test takes.
        host.click(R.id.Food_StopButton);
        long span = ((fensano.application.nursing.model.TimedEntry) FoodEntryDatabase.getInstance()
                .listEntries(profile()).get(0)).getSpan();
        assertTrue("" + span, span >= 25 * 60 && span < 27 * 60);
    }

    private static void enterText(AppHost host, String text) {
        // Used for both the new name and the rename; the text dialog must be on top before typing.
        assertTrue(host.started().toString(), host.top() instanceof ChangeTextAttributeActivity);
        ((EditText) host.top().findViewById(R.id.ValueView)).setText(text);
        host.click(R.id.Button_OK);
    }

    @Test
    public void eventTypeAddedFromTheEventPageAndRenamed() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Event);
        Activity page = host.top();
        // The profile may already hold event types, so every later count is taken relative to this
        // starting value.
        int before = EventDatabase.getInstance().getEventTypes(profile()).size();
        host.click(R.id.Event_EditButton);
        assertTrue(host.started().toString(), host.top() instanceof EditEventsActivity);

        host.click(R.id.Button_Add);
        assertTrue(host.top() instanceof EditEventTypeActivity);
        host.click(R.id.Edit_TextView);
        enterText(host, "Vitamin D");
        // Back leaves the type editor for the list, which then has one more row. The test takes
        // the new type to be at index before.
        host.back();
        ListView types = (ListView) host.top().findViewById(R.id.MainView);
        assertEquals(before + 1, types.getAdapter().getCount());

        types.getAdapter().getView(before, null, types).performClick();
        host.settle();
        host.click(R.id.Edit_TextView);
        enterText(host, "Vitamin K");
        // Two backs are needed: one out of the type editor, then one out of the events list to the
        // day page.
        host.back();
        host.back();

        assertTrue(host.top() == page);
        List<String> names = new ArrayList<String>();
        for (Baby type : EventDatabase.getInstance().getEventTypes(profile())) names.add(type.getName());
        assertEquals(before + 1, names.size());
        // The rename must change the stored type in place: the count stays at before + 1, and only
        // the new name is found.
        assertTrue(names.toString(), names.contains("Vitamin K") && !names.contains("Vitamin D"));
        // the page offers a button for the new type
        assertEquals(before + 1, ((ViewGroup) page.findViewById(R.id.Event_ButtonArea)).getChildCount());
    }

    @Test
    public void pumpedAmountChangedInTheEditorIsStoredInMillilitres() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Pumping);
        // Imperial units make the typed amount differ from the stored one, which is what the final
        // check measures.
        Settings2.getInstance().setInt("VolumeUnit", Settings2.UnitImperial, true);
        Activity page = host.top();
        host.click(R.id.Pumping_StartLeftButton);
        host.click(R.id.Button_Upgrade_Close); // the trial
        host.click(R.id.Pumping_StartLeftButton);
        // The running left session's start is moved 10 minutes back through DayAppState before it
        // is stopped.
        DayAppState.startedMinutesAgo(Category.Pumping, EntryKind.Pumping_Left, EditLeft, 10);
        // Stopping opens the amount dialog. The 3 typed there is later replaced through the
        // editor.
        host.click(R.id.Pumping_StopLeftButton);
        ((EditText) host.top().findViewById(R.id.AmountLeft)).setText("3");
        host.click(R.id.Button_OK);

        // the row's icon selects it; the selection bar's first action is edit
        ListView list = (ListView) page.findViewById(R.id.Main_EntryListView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.Icon).performClick();
        host.settle();
        ((ViewGroup) page.findViewById(R.id.SelectionButtonLayout)).getChildAt(0).performClick();
        host.settle();
        assertTrue(host.started().toString(), host.top() instanceof EditPumpingActivity);
        host.click(R.id.Edit_DecimalView);
        assertTrue(host.top() instanceof ChangeDecimalAttributeActivity);
        ((EditText) host.top().findViewById(R.id.ValueView)).setText("4");
        host.click(R.id.Button_OK);
        host.click(R.id.Button_Save);

        assertTrue(host.top() == page);
        fensano.application.nursing.model.PumpingEntry pumped = (fensano.application.nursing.model.PumpingEntry)
                fensano.application.nursing.database.PumpingDatabase.getInstance().listEntries(profile()).get(0);
        // The editor's 4 is in the imperial unit and is stored in millilitres: 4 × 28.4130742 ≈
        // 113.65, checked to within 0.01.
        assertEquals(4 * 28.4130742, pumped.getAmount(), 0.01);
    }
}
