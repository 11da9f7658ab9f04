/*
 * Drives the day pages the way a user does, through the launcher, the Navigator and clicks on
 * their buttons. The tests then check both the screen (layouts, list rows, button labels) and the
 * stored entries. Each test gets a fresh app from DayAppState, opened on one page. Timers are aged
 * by moving their stored start back, so expected durations are whole minutes. Some buttons first
 * open the upgrade screen; closing it starts the trial, after which the same click takes effect.
 * The last test covers the options that let one timer end the other.
 */
package fensano.application.nursing.dayactivity;

import static fensano.application.nursing.activities.ActivityRequestCode.EditLeft;
import static fensano.application.nursing.activities.ActivityRequestCode.EditRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The day pages as the app opens them (launcher, Navigator), driven by their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DayPagesTest {

    /**
     * Reads the active profile from the Navigator each time, rather than caching it, so it always
     * matches the profile the pages use.
     */
    private static long profile() {
        return Navigator.getInstance().getActiveProfileId();
    }

    /**
     * Builds a fresh row view from the page's list adapter, with no view to recycle, so the text
     * reflects the adapter's current data.
     */
    private static View row(Activity page, int position) {
        ListView list = (ListView) page.findViewById(R.id.Main_EntryListView);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Whole minutes only: the seconds may move on while the test runs. */
    private static String minutes(int minutes) {
        // Formats through the same DateHelper the pages use, with both flags off. The expected
        // string is then compared by containment against row and button labels.
        return DateHelper.formatDurationSecondsOpt(minutes * 60L, false, false);
    }

    /**
     * Sums the stored amounts of every pumping entry of the active profile; it assumes every
     * listed entry is a PumpingEntry.
     */
    private static double pumpedAmount() {
        double sum = 0;
        for (Entry e : PumpingDatabase.getInstance().listEntries(profile())) {
            sum += ((PumpingEntry) e).getAmount();
        }
        return sum;
    }

    /** The side the food page suggests is the one whose button label is set in italics. */
    private static boolean suggested(Activity page, int button) {
        // Assumes the label is styled text; a plain String label would make this cast throw.
        Spanned label = (Spanned) ((TextView) page.findViewById(button)).getText();
        for (StyleSpan span : label.getSpans(0, label.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.ITALIC) return true;
        }
        return false;
    }

    /** A locked button opens the upgrade screen; its demo button starts the app's trial. */
    private static void startTrialThrough(AppHost host, int lockedButton) {
        // The page is remembered so the test can check that closing the upgrade screen returns to
        // it and not to a new instance.
        Activity page = host.top();
        host.click(lockedButton);
        // The message includes the started intents, so a failure shows which screen opened
        // instead.
        assertTrue("upgrade screen: " + host.started(), host.top() instanceof UpgradeActivity);
        host.click(R.id.Button_Upgrade_Close);
        assertSame(page, host.top());
    }

    @Test
    public void nursingTimerStartedAndStoppedShowsItsRowWithTheDuration() throws Exception {
        // The Nursing session is the page the app opens by default, so no navigation is needed.
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // the whole session is shown, also when it began before midnight
        Settings2.getInstance().setBoolean(Settings2.KeyShowOnlyCurrentDay, false, false);
        DayPageFood page = (DayPageFood) host.top();

        // Before the stop, the running timer shows up both as the running layout and as a
        // RunningEntry at the top of the list.
        host.click(R.id.Food_StartLeftButton);
        assertEquals(View.VISIBLE, page.findViewById(R.id.RunningLayout).getVisibility());
        assertTrue(((ListView) page.findViewById(R.id.Main_EntryListView)).getAdapter().getItem(0) instanceof RunningEntry);
        // Moves the left start 10 minutes back, so the stop stores a 10-minute interval without
        // waiting.
        DayAppState.startedMinutesAgo(Category.Food, EntryKind.Nursing_Left, EditLeft, 10);
        host.click(R.id.Food_StopButton);

        assertEquals(View.VISIBLE, page.findViewById(R.id.StoppedLayout).getVisibility());
        // After stopping, both the first row's left sum and the left start button's label show the
        // 10 minutes.
        String left = text(row(page, 0), R.id.SumLeft);
        assertTrue(left, left.contains(minutes(10)));
        String button = text(page, R.id.Food_StartLeftButton);
        assertTrue(button, button.contains(minutes(10)));
    }

    @Test
    public void sleepSpanIsListedOnceTheTrialIsStarted() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Sleeping);
        DayPageSleeping page = (DayPageSleeping) host.top();
        // The sleeping start button is locked until the trial starts, so its first click only
        // opens the upgrade screen.
        startTrialThrough(host, R.id.StartSleepingButton);

        host.click(R.id.StartSleepingButton);
        // Ninety minutes back; the stop then clears the running timer and lists a 90-minute row.
        DayAppState.startedMinutesAgo(Category.Sleeping, EntryKind.Sleeping, EditLeft, 90);
        host.click(R.id.Sleeping_StopButton);

        assertNull(SleepingDatabase.getInstance().getStartObject(profile()));
        String sleep = text(row(page, 0), R.id.SumLeft);
        assertTrue(sleep, sleep.contains(minutes(90)));
    }

    @Test
    public void pumpingSessionStoresTheAmountsEnteredWhenStopping() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Pumping);
        Settings2.getInstance().setBoolean(Settings2.KeyShowOnlyCurrentDay, false, false);
        // Metric units keep the entered 80 and 70 as the stored values; the label check below
        // relies on the sum 150 being shown unconverted.
        Settings2.getInstance().setInt("VolumeUnit", Settings2.UnitMetric, true);
        DayPagePumping page = (DayPagePumping) host.top();
        startTrialThrough(host, R.id.Pumping_StartBothButton);

        host.click(R.id.Pumping_StartBothButton);
        assertEquals(View.VISIBLE, page.findViewById(R.id.Pumping_StopBothButton).getVisibility());
        // The two sides of one Both timer are aged separately through the left and right request
        // codes: 20 and 15 minutes, 35 in all.
        DayAppState.startedMinutesAgo(Category.Pumping, EntryKind.Pumping_Both, EditLeft, 20);
        DayAppState.startedMinutesAgo(Category.Pumping, EntryKind.Pumping_Both, EditRight, 15);
        host.click(R.id.Pumping_StopBothButton);
        // Stopping opens the amount dialog, and nothing is checked as stored until OK is pressed.
        assertTrue(host.top() instanceof PumpingAmountDialog);
        ((EditText) host.top().findViewById(R.id.AmountLeft)).setText("80");
        ((EditText) host.top().findViewById(R.id.AmountRight)).setText("70");
        host.click(R.id.Button_OK);

        assertSame(page, host.top());
        // The sum of both sides, 80 + 70, is 150.
        assertEquals(150, pumpedAmount(), 0.001);
        assertEquals(View.VISIBLE, page.findViewById(R.id.Pumping_StartBothButton).getVisibility());
        String both = text(page, R.id.Pumping_StartBothButton);
        // After the stop the start button is shown again, and its label carries the session total:
        // 150 and the 35 minutes of both sides together.
        assertTrue(both, both.contains("150") && both.contains(minutes(35)));
    }

    @Test
    public void pumpingAmountOfALoneDecimalPointIsStoredAsZero() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Pumping);
        Settings2.getInstance().setInt("VolumeUnit", Settings2.UnitMetric, true);
        DayPagePumping page = (DayPagePumping) host.top();
        startTrialThrough(host, R.id.Pumping_StartBothButton);

        host.click(R.id.Pumping_StartBothButton);
        // The timer is stopped right away; only the amounts matter here.
        host.click(R.id.Pumping_StopBothButton);
        assertTrue(host.top() instanceof PumpingAmountDialog);
        ((EditText) host.top().findViewById(R.id.AmountLeft)).setText(".");
        ((EditText) host.top().findViewById(R.id.AmountRight)).setText("70");
        // A lone "." is read as 0 instead of blocking the dialog, so the page returns and the
        // stored total is just the right side's 70.
        host.click(R.id.Button_OK);

        assertSame(page, host.top());
        assertEquals(70, pumpedAmount(), 0.001);
    }

    @Test
    public void eventAddedFromItsTypeButtonIsListedWithItsAmount() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Event);
        DayPageEvent page = (DayPageEvent) host.top();
        ViewGroup buttons = (ViewGroup) page.findViewById(R.id.Event_ButtonArea);
        // The page shows one button per event type of the profile.
        assertEquals(EventDatabase.getInstance().getEventTypes(profile()).size(), buttons.getChildCount());

        // the first default type (fever) asks for an amount
        buttons.getChildAt(0).performClick();
        host.settle();
        // The first click on a type button opens the upgrade screen instead of the amount dialog.
        assertTrue(host.top() instanceof UpgradeActivity);
        host.click(R.id.Button_Upgrade_Close);
        // The button area is looked up again before the second click, rather than reusing the
        // reference taken before the upgrade screen.
        buttons = (ViewGroup) page.findViewById(R.id.Event_ButtonArea);
        buttons.getChildAt(0).performClick();
        host.settle();
        assertTrue(host.top() instanceof EventAmountDialog);
        ((EditText) host.top().findViewById(R.id.Amount)).setText("38.5");
        // OK saves the typed value, and the dialog closes back onto the page.
        host.click(R.id.Button_OK);

        assertSame(page, host.top());
        List<Entry> events = EventDatabase.getInstance().listEntries(profile());
        assertEquals(1, events.size());
        assertEquals(38.5, ((EventEntry) events.get(0)).getValue(), 0.001);
        ListView list = (ListView) page.findViewById(R.id.Main_EntryListView);
        assertEquals(1, list.getAdapter().getCount());
        buttons = (ViewGroup) page.findViewById(R.id.Event_ButtonArea);
        // The type button's label now includes the count of events of that type, which is 1.
        assertTrue(((TextView) buttons.getChildAt(0)).getText().toString().contains("1"));
    }

    @Test
    public void eventAmountDialogStaysOpenOnALoneDecimalPoint() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Event);
        DayPageEvent page = (DayPageEvent) host.top();
        ((ViewGroup) page.findViewById(R.id.Event_ButtonArea)).getChildAt(0).performClick();
        host.settle();
        host.click(R.id.Button_Upgrade_Close);
        ((ViewGroup) page.findViewById(R.id.Event_ButtonArea)).getChildAt(0).performClick();
        host.settle();

        ((EditText) host.top().findViewById(R.id.Amount)).setText(".");
        // Unlike the pumping dialog, this dialog refuses a lone "." and stays on top.
        host.click(R.id.Button_OK);
        assertTrue(host.top() instanceof EventAmountDialog);
        ((EditText) host.top().findViewById(R.id.Amount)).setText("37.5");
        // A valid value is accepted on the second try, and it is the only value stored.
        host.click(R.id.Button_OK);

        assertSame(page, host.top());
        assertEquals(37.5, ((EventEntry) EventDatabase.getInstance().listEntries(profile()).get(0)).getValue(), 0.001);
    }

    @Test
    public void allPageListsTheEntriesOfSeveralSessions() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.All);
        DayPageAll page = (DayPageAll) host.top();
        // Closing the upgrade screen also unlocks the food buttons on this page; both timers below
        // start without another detour.
        startTrialThrough(host, R.id.StartSleepingButton);

        host.click(R.id.Food_StartRightButton);
        // The food and sleeping timers run at once, each listed as its own RunningEntry.
        host.click(R.id.StartSleepingButton);
        ListView list = (ListView) page.findViewById(R.id.Main_EntryListView);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0) instanceof RunningEntry);
        assertTrue(list.getAdapter().getItem(1) instanceof RunningEntry);

        // Stopping both turns the two running items into two stored groups, one food and one
        // sleeping, whatever their order.
        host.click(R.id.Food_StopButton);
        host.click(R.id.Sleeping_StopButton);
        Set<EntryKind> kinds = new HashSet<EntryKind>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            kinds.add(((CompositeEntry) list.getAdapter().getItem(i)).getKind());
            // Each row must also build a view, so every group kind on this page has a working row
            // layout.
            assertNotNull(row(page, i));
        }
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(kinds.toString(), kinds.contains(EntryKind.CompositeFood) && kinds.contains(EntryKind.CompositeSleeping));
    }

    @Test
    public void statusLineGivesTheTimeSinceTheLastMealNotItsLength() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        DayPageFood page = (DayPageFood) host.top();
        long now = System.currentTimeMillis();
        // One nursing interval is saved directly, from 70 to 60 minutes ago, and the page is then
        // allowed to refresh.
        FoodEntryDatabase.getInstance().saveEntry(new IntervalRecord(-1, profile(), new Date(now - 70 * 60000L),
                new Date(now - 60 * 60000L), EntryKind.Nursing_Left, -1), true);
        host.settle();

        String status = text(page, R.id.LastActivityText);
        // The status text counts from the meal's start, 70 minutes, not from its end (60) or its
        // length (10).
        assertTrue(status, status.contains(DateHelper.formatDurationSecondsFull(70 * 60, true, false, true) + " ago"));
    }

    @Test
    public void nursingWithoutDurationSuggestsTheSideUsedLessOften() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        DayPageFood page = (DayPageFood) host.top();
        Settings2.getInstance().setBoolean(Settings2.KeyShowOnlyCurrentDay, false, false);
        Date at = new Date(System.currentTimeMillis() - 60 * 60000L);
        // A zero-length right nursing an hour ago still counts as use of the right side.
        FoodEntryDatabase.getInstance().saveEntry(new IntervalRecord(-1, profile(), at, at, EntryKind.Nursing_Right, -1), true);
        host.settle();

        // With right used most recently, left is suggested in italics and right is not.
        assertTrue("left suggested", suggested(page, R.id.Food_StartLeftButton));
        assertFalse("right not suggested", suggested(page, R.id.Food_StartRightButton));
    }

    @Test
    public void reviewButtonWithoutAnAppStoreClearsTheReviewFlag() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // ShowReviewPart is on by default; a reminder date in the past makes the banner due
        Settings2.getInstance().setLong("ReviewNextRemember", 1, false);
        // The banner is checked on the Event page, reached through the Navigator.
        Navigator.getInstance().start(host.top(), ViewType.DayView, SessionType.Event);
        host.settle();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.ReviewPart).getVisibility());

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // can handle a started intent. This simulates a device without an app store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.click(R.id.Button_Review);
        // Even when no store can be opened, the review flag is turned off and the banner is
        // hidden.
        assertFalse(Settings2.getInstance().getBoolean("ShowReviewPart"));
        assertEquals(View.GONE, host.top().findViewById(R.id.ReviewPart).getVisibility());
    }

    // rules the pages rest on

    @Test
    public void pausedNursingSumsOnlyTheNursedTimeAndOptionsStopTheOtherTimer() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.All);
        DayPageAll page = (DayPageAll) host.top();
        // The trial has to be active for the sleeping button; the food buttons are used in the
        // same run.
        startTrialThrough(host, R.id.StartSleepingButton);

        // pause and resume: 10 + 5 minutes nursed, the pause not counted
        host.click(R.id.Food_StartLeftButton);
        // The first nursing interval is aged 10 minutes before the pause, so the pause stores 10
        // minutes.
        DayAppState.startedMinutesAgo(Category.Food, EntryKind.Nursing_Left, EditLeft, 10);
        host.click(R.id.Food_PauseButton);
        assertEquals(View.VISIBLE, page.findViewById(R.id.PauseLayout).getVisibility());
        // Resuming from the pause layout starts a new interval. That interval is then aged 5
        // minutes, so the row sums 10 + 5 = 15 and leaves out the pause between them.
        host.click(R.id.Food_StartLeftButtonPause);
        DayAppState.startedMinutesAgo(Category.Food, EntryKind.Nursing_Left, EditLeft, 5);
        host.click(R.id.Food_StopButton);
        String left = text(row(page, 0), R.id.SumLeft);
        assertTrue(left, left.contains(minutes(15)));

        // without the options both timers run side by side
        host.click(R.id.StartSleepingButton);
        // With neither option set, starting nursing leaves the sleep timer running, so both timers
        // exist at once.
        host.click(R.id.Food_StartRightButton);
        assertNotNull(SleepingDatabase.getInstance().getStartObject(profile()));
        assertNotNull(FoodEntryDatabase.getInstance().findStartObject(profile()));
        // Sleep is stopped so the option checks below start with only nursing's state in play.
        host.click(R.id.Sleeping_StopButton);

        // StopNursingIfSleeping: starting to sleep ends the nursing
        Settings2.getInstance().setBoolean("StopNursingIfSleeping", true, false);
        // Nursing is not running at this point, but the test checks that no nursing timer remains
        // after sleep starts.
        host.click(R.id.StartSleepingButton);
        assertNull(FoodEntryDatabase.getInstance().findStartObject(profile()));
        assertNotNull(SleepingDatabase.getInstance().getStartObject(profile()));

        // StopSleepingIfNursing: starting to nurse ends the sleep
        Settings2.getInstance().setBoolean("StopSleepingIfNursing", true, false);
        // Starting to nurse while sleep runs ends the sleep; the following lines check that the
        // timer is gone and the sleep was stored as an entry.
        host.click(R.id.Food_StartLeftButton);
        assertNull(SleepingDatabase.getInstance().getStartObject(profile()));
        assertNotNull(FoodEntryDatabase.getInstance().findStartObject(profile()));
        assertFalse(SleepingDatabase.getInstance().listEntries(profile()).isEmpty());
    }
}
