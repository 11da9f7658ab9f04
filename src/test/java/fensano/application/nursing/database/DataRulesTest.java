/*
 * Checks the rules that the stored data rests on, using fixed times built around one calendar day.
 * Intervals and events are saved directly. The test then asks which day's groups, lists and
 * summaries include them, what running timers store (nothing until a pause or stop), how feeding
 * amounts are converted for display, and how days are counted across a clock change. Summaries
 * read the active profile from the ACTIVE_PROFILE config key, so the tests set that key before
 * summarizing.
 */
package fensano.application.nursing.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.summary.SummaryCalculator;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.common.DateHelper;

import android.util.SparseArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The rules the stored jobs rest on: which day an entry belongs to, what a running timer does to
 * the stored entries, and which amounts are converted for display.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    /**
     * Id of the first profile, created in setUp after a fresh process; all saved records use it.
     */
    long profile;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        profile = DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId();
    }

    /** 10 March 2026 at the given hour and minute; hour 24 is the next midnight. */
    static Date march10(int hour, int minute) {
        // Starting from a cleared calendar sets the seconds and milliseconds to zero. Adding
        // minutes instead of setting fields lets negative hours fall on the day before and hours
        // of 24 or more fall on the following days.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, 10, 0, 0, 0);
        // For example, hour -4 gives 20:00 on the previous day, and hour 36 gives noon of the
        // following day.
        c.add(Calendar.MINUTE, hour * 60 + minute);
        return c.getTime();
    }

    @Test
    public void entriesBelongToEveryDayTheyOverlap() {
        SleepingDatabase sleeping = SleepingDatabase.getInstance();
        // Three spans: 20:00–21:00 the day before, 23:00 the day before to 01:00 across midnight,
        // and 23:00–24:00 on the day itself.
        sleeping.saveEntry(new IntervalRecord(-1, profile, march10(-4, 0), march10(-3, 0), EntryKind.Sleeping, -1), true);
        sleeping.saveEntry(new IntervalRecord(-1, profile, march10(-1, 0), march10(1, 0), EntryKind.Sleeping, -1), true);
        sleeping.saveEntry(new IntervalRecord(-1, profile, march10(23, 0), march10(24, 0), EntryKind.Crying, -1), true);
        SleepingCompositeDatabase groups = SleepingCompositeDatabase.getInstance();

        // The day before holds the first span and the one across midnight (2). The day holds the
        // span across midnight and the late crying span (2). The next day holds only the span
        // ending exactly at midnight (1).
        assertEquals("9 March", 2, groups.getGroupsAt(profile, march10(-12, 0)).size());
        assertEquals("10 March", 2, groups.getGroupsAt(profile, march10(12, 0)).size());
        assertEquals("ending at midnight counts for the next day", 1, groups.getGroupsAt(profile, march10(36, 0)).size());

        EventDatabase events = EventDatabase.getInstance();
        long type = events.getEventTypes(profile).get(1).getId();
        // One event falls one millisecond before midnight and one exactly at midnight; only the
        // second belongs to the day, so the day lists 1.
        events.saveEntry(new EventRecord(-1, profile, new Date(march10(0, 0).getTime() - 1), type, 0), true);
        events.saveEntry(new EventRecord(-1, profile, march10(0, 0), type, 0), true);
        assertEquals(1, events.listByDate(profile, march10(12, 0)).size());

        // The summary calculator reads the profile from this config key rather than taking it as
        // an argument.
        DatabaseRegistry.getInstance().getSqlDatabase().setConfig("ACTIVE_PROFILE", "" + profile);
        // Sleep totals over the day's bounds clip the span across midnight to 00:00–01:00 (3600
        // s). The other sleep span lies outside the day, and the 23:00 span is crying, so neither
        // adds.
        double sleep = new SummaryCalculator().summarize(march10(0, 0), march10(24, 0), SessionType.Sleeping, false)
                .getTotalByName("Sleeping");
        assertEquals("only the hour after midnight", 3600, sleep, 0.001);
    }

    @Test
    public void aRunningTimerIsStoredOnlyWhenPausedOrStopped() {
        EntryDatabaseBase nursing = FoodEntryDatabase.getInstance();
        Date start = DataLayerTest.minutesAgo(30);
        // Stopping with no timer running must do nothing and must not fail, because the assertions
        // that follow expect a clean state.
        nursing.stopPressed(profile);
        nursing.startPressed(start, EntryKind.Nursing_Left, profile);
        // A second start while a timer runs is ignored, so the stored start stays the
        // 30-minutes-ago time.
        nursing.startPressed(DataLayerTest.minutesAgo(5), EntryKind.Nursing_Right, profile);
        assertEquals("second start refused", start, nursing.getStartObject(profile).getDate());
        assertEquals("nothing stored while running", 0, RowCounter.countRows("Nursing"));

        nursing.pausePressed(profile);
        // A second pause while already paused adds no further interval, so the row count stays at
        // 1.
        nursing.pausePressed(profile);
        assertEquals("one interval per pause", 1, RowCounter.countRows("Nursing"));
        nursing.stopPressed(profile);
        assertEquals("stop after pause stores nothing more", 1, RowCounter.countRows("Nursing"));

        PumpingDatabase pumping = PumpingDatabase.getInstance();
        // Stopping pumping when nothing runs returns an empty id list instead of failing.
        assertTrue(pumping.stopPumping(EntryKind.Pumping_Both, profile).isEmpty());
        pumping.startPumping(DataLayerTest.minutesAgo(3), EntryKind.Pumping_Left, profile);
        assertEquals(EntryKind.Pumping_Left, pumping.getStartTimes(profile).getKind());
        // A started pumping side is also kept only as a timer: the Pumping table has no rows yet.
        assertEquals(0, RowCounter.countRows("Pumping"));
    }

    @Test
    public void onlyLiquidFeedsAreShownInOuncesWhenTheVolumeUnitIsImperial() {
        FoodEntryDatabase food = FoodEntryDatabase.getInstance();
        // 142.0653710 ml is five imperial fluid ounces, so the milk feed should display 5.0 once
        // the unit is imperial. The food feed is in grams and stays 50.
        food.saveFeedingByName(-1, profile, march10(8, 0), march10(8, 10), "Milk", "ml", 142.0653710, -1, EntryKind.Feeding_Mothermilk, true);
        food.saveFeedingByName(-1, profile, march10(9, 0), march10(9, 10), "Apple", "g", 50, -1, EntryKind.Feeding_Food, true);
        // The unit is switched after saving, so the conversion happens when the amount is
        // displayed, not when it is stored.
        Settings2.getInstance().setInt("VolumeUnit", Settings2.UnitImperial, true);

        List<CompositeEntry> meals = FoodCompositeDatabase.getInstance().getGroupsAt(profile, march10(12, 0));
        assertEquals(2, meals.size());
        for (CompositeEntry meal : meals) {
            FeedingEntry feeding = (FeedingEntry) meal.getChildren().get(0);
            double expected = feeding.getKind() == EntryKind.Feeding_Mothermilk ? 5.0 : 50.0;
            assertEquals(expected, feeding.getDisplayAmount(), 0.001);
        }
    }

    @Test
    public void theDayDistributionCountsMinutesUpToMidnightAndNoneAfterAnEnd() {
        SleepingDatabase sleeping = SleepingDatabase.getInstance();
        // Sleep runs from 22:30 to 01:00 the next day, and crying from 09:30 to 10:00.
        sleeping.saveEntry(new IntervalRecord(-1, profile, march10(22, 30), march10(25, 0), EntryKind.Sleeping, -1), true);
        sleeping.saveEntry(new IntervalRecord(-1, profile, march10(9, 30), march10(10, 0), EntryKind.Crying, -1), true);
        DatabaseRegistry.getInstance().getSqlDatabase().setConfig("ACTIVE_PROFILE", "" + profile);

        // With the final true argument the result also carries a distribution: per-slot minute
        // counts in 15-minute slots, where slot n starts at n times 15 minutes.
        SummationResult day = new SummaryCalculator().summarize(march10(0, 0), march10(24, 0), SessionType.Sleeping, true);
        SparseArray<Double> sleep = day.getDistribution(day.getRegistry().getRecord("Sleeping"));
        SparseArray<Double> crying = day.getDistribution(day.getRegistry().getRecord("Crying"));
        // Slot 90 is 22:30 and slot 95 is 23:45; both are full, 15 minutes each, and the part
        // after midnight falls outside this day's slots.
        assertEquals("22:30-22:45", 15, sleep.get(90, 0d), 0.001);
        assertEquals("23:45-24:00", 15, sleep.get(95, 0d), 0.001);
        // Slot 39 (09:45) is full, while slot 40 (10:00) must stay empty, because an interval
        // ending on a slot boundary adds nothing to that slot.
        assertEquals("09:45-10:00", 15, crying.get(39, 0d), 0.001);
        assertEquals("nothing after 10:00", 0, crying.get(40, 0d), 0.001);
    }

    @Test
    public void theDayCountSpansTheSpringClockChange() {
        TimeZone before = TimeZone.getDefault();
        // The default time zone is replaced for the test and restored in finally, so later tests
        // still see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(2024, Calendar.MARCH, 31, 12, 0);
            Date sunday = c.getTime(); // clocks went forward at 02:00, so this day has 23 hours
            c.set(2024, Calendar.APRIL, 1, 12, 0);
            // Noon to noon on consecutive days counts both days (2), even though the clock change
            // makes one of them 23 hours long.
            assertEquals("Sunday and Monday", 2, DateHelper.getInstance().daysBetween(sunday, c.getTime()));
        } finally {
            TimeZone.setDefault(before);
        }
    }
}
