/*
 * Tests the overview screen reached through its view tab, using interval records saved directly
 * for the active profile. at builds exact times relative to today, and clickTab finds a tab by its
 * upper-cased label. The first test stores a linked left/right pair yesterday and one left session
 * three days back. It then checks for two day groups with their total, their per-side sums and a
 * hidden second sum. The second test taps a day and checks that it expands to show its row.
 */
package fensano.application.nursing.activities.overviewactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/**
 * The overview as its tab opens it, on nursing entries the test stores.
 */
@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

    /** Today's date moved by the given days, at the given time. */
    public static Date at(int days, int hour, int minute) {
        // Days are added before the time is set, so at(-1, 10, 0) is 10:00:00.000 yesterday
        // whatever the current time. Clearing seconds and milliseconds keeps the durations exact.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Presses the view tab with the given label, as a user does. */
    public static void clickTab(AppHost host, int labelId) {
        ViewGroup tabs = (ViewGroup) host.top().findViewById(R.id.ViewButtonsLayout);
        // Labels are compared in upper case, the form the test expects each tab's TextView to
        // show.
        String label = host.top().getString(labelId).toUpperCase();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (label.equals(((TextView) tab.findViewById(R.id.TextView)).getText().toString())) {
                tab.performClick();
                host.settle();
                return;
            }
        }
        // If no tab matches, the test fails, naming the label it looked for.
        throw new AssertionError("no tab " + label);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachDayWithItsNursingSums() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        long profile = Navigator.getInstance().getActiveProfileId();
        FoodEntryDatabase food = FoodEntryDatabase.getInstance();
        // The right session is linked to the left through left.connectionRef, which is read after
        // saveEntry, so whatever the save set it to is passed on.
        IntervalRecord left = new IntervalRecord(-1, profile, at(-1, 10, 0), at(-1, 10, 10), EntryKind.Nursing_Left, -1);
        food.saveEntry(left, true);
        food.saveEntry(new IntervalRecord(-1, profile, at(-1, 10, 12), at(-1, 10, 17), EntryKind.Nursing_Right, left.connectionRef), true);
        // A session three days back makes a second day group. The day in between has no entries.
        food.saveEntry(new IntervalRecord(-1, profile, at(-3, 9, 0), at(-3, 9, 30), EntryKind.Nursing_Left, -1), true);

        clickTab(host, R.string.label_view_overview);

        assertTrue(host.started().toString(), host.top() instanceof OverviewActivity);
        ExpandableListView list = (ExpandableListView) host.top().findViewById(R.id.OverviewListView);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        // Only two groups appear, so the empty day is left out. Yesterday's linked left and right
        // sessions make a single child row.
        assertEquals(2, days.getGroupCount());
        assertEquals(1, days.getChildrenCount(0));

        View yesterday = days.getGroupView(0, false, null, list);
        String l = host.top().getString(R.string.label_left), r = host.top().getString(R.string.label_right);
        // Yesterday totals 15 minutes: left 10:00–10:10 (600 s) plus right 10:12–10:17 (300 s),
        // with the two-minute gap not counted.
        assertEquals(DateHelper.formatDurationSecondsOpt(15 * 60, true, false), text(yesterday, R.id.SumTimeView));
        assertEquals(l + "\n" + DateHelper.formatDurationSecondsOpt(10 * 60, true, false), text(yesterday, R.id.Sum_1));
        assertEquals(r + "\n" + DateHelper.formatDurationSecondsOpt(5 * 60, true, false), text(yesterday, R.id.Sum_2));

        View earlier = days.getGroupView(1, false, null, list);
        assertEquals(DateHelper.formatDurationSecondsOpt(30 * 60, true, false), text(earlier, R.id.SumTimeView));
        // With only a left side that day, the second sum is INVISIBLE rather than GONE, so it
        // keeps its space.
        assertEquals(View.INVISIBLE, earlier.findViewById(R.id.Sum_2).getVisibility());
    }

    @Test
    public void tappedDayOpensItsRows() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        long profile = Navigator.getInstance().getActiveProfileId();
        FoodEntryDatabase.getInstance().saveEntry(new IntervalRecord(-1, profile, at(-1, 10, 0), at(-1, 10, 10), EntryKind.Nursing_Left, -1), true);
        clickTab(host, R.string.label_view_overview);
        ExpandableListView list = (ExpandableListView) host.top().findViewById(R.id.OverviewListView);
        ExpandableListAdapter days = list.getExpandableListAdapter();

        // The group view is passed with position 0 and the adapter's group id, as a tap on the day
        // header would deliver.
        list.performItemClick(days.getGroupView(0, false, null, list), 0, days.getGroupId(0));
        host.settle();

        assertTrue(list.isGroupExpanded(0));
        View row = days.getChildView(0, 0, true, null, list);
        // The row for the left-side session shows its LeftSpace view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.LeftSpace).getVisibility());
    }
}
