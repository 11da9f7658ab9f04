/*
 * Exercises the storage layer under Robolectric. Each test starts from a fresh process that has
 * the first profile, drives timers or saves records through the entry databases, and then reads
 * the stored result back through the group databases, entry lookups or raw row counts. The shared
 * state is the SqlDatabase handle and profile id that setUp sets. Tests that call
 * AppHost.freshProcess a second time check what survives a restart. Start times are set whole
 * minutes in the past, so each expected span is the minutes times 60, with two seconds of
 * tolerance for the clock moving on during the test.
 */
package fensano.application.nursing.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.model.Tag;
import fensano.application.nursing.model.TimedEntry;
import fensano.application.nursing.navigation.options.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One test per job of the data layer, through SqlDatabase and the entry databases as the app
 * reaches them (DatabaseRegistry and the singletons).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Database handle taken in setUp; the settings test compares it with the handle obtained after
     * a second freshProcess to show that a new instance was opened.
     */
    SqlDatabase db;
    /**
     * Id of the first profile, created on demand in setUp; every write and read in these tests is
     * scoped to it.
     */
    long profile;

    /**
     * Builds a start time the given number of minutes before now. Used with a stop right
     * afterwards, this gives a span of minutes times 60 seconds, for example 10 minutes gives 600.
     */
    static Date minutesAgo(int minutes) {
        // The long literal keeps the multiplication in long arithmetic, so large minute counts
        // cannot overflow int.
        return new Date(System.currentTimeMillis() - minutes * 60000L);
    }

    /**
     * Reads the stored duration, which the assertions expect in seconds; it throws
     * ClassCastException for an entry that is not a TimedEntry.
     */
    static long span(Entry entry) {
        return ((TimedEntry) entry).getSpan();
    }

    @Before
    public void setUp() throws Exception {
        // Starts each test without the singletons left over from an earlier test, so earlier
        // database handles and cached state are not reused.
        AppHost.freshProcess();
        db = DatabaseRegistry.getInstance().getSqlDatabase();
        // The false argument is passed through as given; only the id of the returned profile
        // record is kept.
        profile = db.getOrCreateFirstProfile(false).getId();
    }

    @Test
    public void nursingLeftPausedThenRightStoppedGivesOneMealWithBothDurations() {
        EntryDatabaseBase nursing = DatabaseRegistry.getInstance().getCompositeTable(Category.Food);
        // The left side starts 10 minutes in the past, so pausing now stores about 600 seconds for
        // it.
        nursing.startPressed(minutesAgo(10), EntryKind.Nursing_Left, profile);
        nursing.pausePressed(profile);
        // Checked before the right side starts: after a pause the timer object still exists but is
        // flagged as paused, rather than removed.
        assertTrue("paused", nursing.getStartObject(profile).isPaused());
        // Starting the other side while paused continues the same meal instead of opening a new
        // group, which the single group asserted below depends on.
        nursing.startPressed(minutesAgo(4), EntryKind.Nursing_Right, profile);
        nursing.stopPressed(profile);

        assertNull("timer gone", nursing.getStartObject(profile));
        // The children keep their start order, left first: left is about 600 s and right about 240
        // s (4 minutes).
        List<CompositeEntry> meals = DatabaseRegistry.getInstance().getCompositeDatabase(Category.Food).getGroups(profile);
        assertEquals(1, meals.size());
        List<Entry> sides = meals.get(0).getChildren();
        assertEquals(EntryKind.Nursing_Left, sides.get(0).getKind());
        assertEquals(600, span(sides.get(0)), 2);
        assertEquals(EntryKind.Nursing_Right, sides.get(1).getKind());
        assertEquals(240, span(sides.get(1)), 2);
    }

    @Test
    public void sleepingAndCryingAreStoredAsSeparateSpans() {
        EntryDatabaseBase sleeping = DatabaseRegistry.getInstance().getCompositeTable(Category.Sleeping);
        // A 90-minute sleep is stopped before a 5-minute crying span starts, so they are two
        // finished intervals in the same table.
        sleeping.startPressed(minutesAgo(90), EntryKind.Sleeping, profile);
        sleeping.stopPressed(profile);
        sleeping.startPressed(minutesAgo(5), EntryKind.Crying, profile);
        sleeping.stopPressed(profile);

        // The groups come back newest first, so the crying span (5 minutes ago) is at index 0 and
        // the sleep (90 minutes ago) at index 1, each in a group of its own.
        List<CompositeEntry> spans = SleepingCompositeDatabase.getInstance().getGroupsAt(profile, new Date());
        assertEquals(2, spans.size());
        Entry crying = spans.get(0).getChildren().get(0);
        Entry sleep = spans.get(1).getChildren().get(0);
        assertEquals(EntryKind.Crying, crying.getKind());
        assertEquals(300, span(crying), 2);
        assertEquals(EntryKind.Sleeping, sleep.getKind());
        assertEquals(5400, span(sleep), 2);
        // Crying has no table of its own: both spans are rows of the Sleeping table.
        assertEquals(2, RowCounter.countRows("Sleeping"));
    }

    @Test
    public void pumpingBothSidesStoresLeftAndRightAmountsInOneSession() {
        PumpingDatabase pumping = PumpingDatabase.getInstance();
        // Starting both sides runs one timer for the session; each side is then stopped
        // separately.
        pumping.startPumping(minutesAgo(15), EntryKind.Pumping_Both, profile);
        // Element 0 of the returned id list is the left entry; after this only the right side is
        // still running, as the next assertion checks.
        long left = pumping.stopPumping(EntryKind.Pumping_Left, profile).get(0);
        assertEquals("right still running", EntryKind.Pumping_Right, pumping.getStartTimes(profile).getKind());
        // Stopping the second side returns the ids in left-right order, so the right id is taken
        // from index 1.
        long right = pumping.stopPumping(EntryKind.Pumping_Right, profile).get(1);
        pumping.updateAmount(left, 80);
        // Amounts are added after stopping; a fractional value such as 65.5 must come back
        // unrounded.
        pumping.updateAmount(right, 65.5);

        assertNull(pumping.getStartObject(profile));
        List<CompositeEntry> sessions = PumpingCompositeDatabase.getInstance().getGroups(profile);
        assertEquals(1, sessions.size());
        PumpingEntry l = (PumpingEntry) PumpingDatabase.getInstance().findEntryOfType(left, EntryKind.Pumping_Left);
        PumpingEntry r = (PumpingEntry) PumpingDatabase.getInstance().findEntryOfType(right, EntryKind.Pumping_Right);
        assertEquals(80, l.getAmount(), 0.001);
        assertEquals(65.5, r.getAmount(), 0.001);
        // An equal key on both sides is what places them in the single session counted above; the
        // left side ran 15 minutes, which is 900 s.
        assertEquals(l.getKey(), r.getKey());
        assertEquals(900, span(l), 2);
    }

    @Test
    public void bottleIsStoredWithAmountItemAndUnit() {
        FoodEntryDatabase food = FoodEntryDatabase.getInstance();
        // Passes amount 120, the detail text and the unit as separate values; the entry returns
        // the unit from getFoodDescription, as asserted below.
        food.startFood(minutesAgo(20), EntryKind.Feeding_Food, 120, "Porridge", "g", profile);
        food.stopPressed(profile);

        List<CompositeEntry> meals = FoodCompositeDatabase.getInstance().getGroups(profile);
        FeedingEntry bottle = (FeedingEntry) meals.get(0).getChildren().get(0);
        assertEquals(120, bottle.getAmount(), 0.001);
        assertEquals("Porridge", bottle.getDetails());
        assertEquals("g", bottle.getFoodDescription());
        // Twenty minutes from start to stop give 1200 s.
        assertEquals(1200, span(bottle), 2);
    }

    @Test
    public void eventIsStoredWithItsTypeAndValue() {
        EventDatabase events = EventDatabase.getInstance();
        List<Baby> types = events.getEventTypes(profile);
        // A newly created profile is seeded with four event types; the first one is used here as
        // the type with a numeric value.
        assertEquals("default event types of a new profile", 4, types.size());
        Baby fever = types.get(0);
        // The record id -1 makes saveEntry insert a new row and return its id, which the listed
        // entry must match.
        long id = events.saveEntry(new EventRecord(-1, profile, minutesAgo(30), fever.getId(), 38.5), true);

        EventEntry event = (EventEntry) events.listByProfile(profile).get(0);
        assertEquals(id, event.getId());
        assertEquals(fever.getId(), event.getType().getId());
        assertEquals(38.5, event.getValue(), 0.001);
    }

    @Test
    public void measurementKeepsMissingValuesEmpty() {
        MeasurementDatabase measurements = MeasurementDatabase.getInstance();
        // A null head value is stored as missing, not as zero, so getHead returns null rather than
        // 0.
        long id = measurements.saveEntry(new MeasurementRecord(-1, profile, minutesAgo(60), 4200.0, 55.5, null), true);

        MeasurementEntry m = measurements.getMeasurement(id);
        assertEquals(4200.0, m.getWeight(), 0.001);
        assertEquals(55.5, m.getLength(), 0.001);
        assertNull(m.getHead());
        assertEquals(1, RowCounter.countRows("Measurement"));
    }

    @Test
    public void twoMealsAreMergedIntoOneGroupAndSplitAgain() {
        EntryDatabaseBase nursing = FoodEntryDatabase.getInstance();
        // The two nursing sessions are 50 minutes apart and each is stopped on its own, so each
        // becomes a separate meal group.
        nursing.startPressed(minutesAgo(60), EntryKind.Nursing_Left, profile);
        nursing.stopPressed(profile);
        nursing.startPressed(minutesAgo(10), EntryKind.Nursing_Right, profile);
        nursing.stopPressed(profile);
        CompositeDatabase meals = DatabaseRegistry.getInstance().getCompositeDatabase(Category.Food);
        List<CompositeEntry> before = meals.getGroups(profile);
        assertEquals(2, before.size());
        // The number of group rows is taken before the merge, so the test can check that exactly
        // one emptied group row is removed.
        int groupRows = RowCounter.countRows("Meal");

        Set<Long> keys = new HashSet<>();
        for (CompositeEntry meal : before) keys.add(meal.getKey());
        // Merging moves the children of all given groups into one group; the group left empty is
        // deleted, which drops the count by one.
        meals.mergeGroups(keys);
        List<CompositeEntry> merged = meals.getGroups(profile);
        assertEquals(1, merged.size());
        assertEquals(2, merged.get(0).getChildren().size());
        assertEquals("emptied group row deleted", groupRows - 1, RowCounter.countRows("Meal"));

        Entry second = merged.get(0).getChildren().get(1);
        // Cloning the second child out of the merged group gives two groups again; the test checks
        // only that the first listed group has one child.
        meals.cloneIntoNewGroup(second.getId(), second.getKind());
        List<CompositeEntry> split = meals.getGroups(profile);
        assertEquals(2, split.size());
        assertEquals(1, split.get(0).getChildren().size());
    }

    @Test
    public void secondProfileIsCreatedAndMadeActive() throws Exception {
        // Id -1 creates a new profile; its birth time is given in milliseconds, 30 days back.
        long second = db.saveProfile(-1, "Second", minutesAgo(60 * 24 * 30).getTime(), 1, 1, true, true);
        Navigator.getInstance().setActiveProfile(second);

        assertEquals(2, db.getAllProfiles().size());
        EntryRecord record = db.getProfile(second);
        assertEquals("Second", record.getLabel());
        // The new profile also receives the four default event types, just as the first profile
        // does.
        assertEquals(4, EventDatabase.getInstance().getEventTypes(second).size());
        // After the simulated restart the active profile is read back from storage, so the choice
        // made through Navigator must have been persisted.
        AppHost.freshProcess();
        assertEquals(second, Navigator.getInstance().getActiveProfileId());
    }

    @Test
    public void settingIsReadBackAfterTheDatabaseIsReopened() throws Exception {
        // Two storage paths are checked: a Settings2 value and a raw config key on the database.
        // Both must outlast freshProcess.
        Settings2.getInstance().setInt("VolumeUnit", Settings2.UnitImperial, true);
        db.setConfig("PumpingUnit", "oz");

        AppHost.freshProcess();
        SqlDatabase reopened = DatabaseRegistry.getInstance().getSqlDatabase();
        assertTrue(reopened != db);
        assertEquals(Settings2.UnitImperial, Settings2.getInstance().getInt("VolumeUnit"));
        assertEquals("oz", reopened.getConfig("PumpingUnit"));
    }

    @Test
    public void commentWithQuotesIsOfferedAgainAsTyped() {
        // The composite table for the sleeping category is a way to start and stop a sleep span,
        // just like the sleeping entry database.
        EntryDatabaseBase sleeping = DatabaseRegistry.getInstance().getCompositeTable(Category.Sleeping);
        sleeping.startPressed(minutesAgo(40), EntryKind.Sleeping, profile);
        sleeping.stopPressed(profile);
        CompositeDatabase naps = DatabaseRegistry.getInstance().getCompositeDatabase(Category.Sleeping);
        // The comment holds both an apostrophe and double quotes, so any escaping on the way to
        // SQL must not change what is stored.
        naps.addComment(naps.getGroups(profile).get(0).getKey(), "Baby's \"short\" nap", true, true);

        // Returns one tag per distinct comment, and its name must equal the typed text character
        // for character.
        List<Tag> offered = naps.getUniqueComments(true);
        assertEquals(1, offered.size());
        assertEquals("Baby's \"short\" nap", offered.get(0).getName());
    }
}
