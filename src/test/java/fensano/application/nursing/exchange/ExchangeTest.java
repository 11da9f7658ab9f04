/*
 * Drives the app's export, import and backup paths end to end under Robolectric, through the
 * screens a user would tap, then checks stored rows, shared intents, scheduled alarms and files.
 * Before each test, setUp opens a nursing session and records one finished feeding and one
 * finished sleep for the active profile, so the entry tables start with two rows. The helpers
 * chain together: exportCsv opens the export menu and reads the shared CSV back, externalFile
 * writes those lines to external storage, and importThroughChooser picks the file in the chooser
 * and waits for the progress dialog to close. Background work is awaited by polling, combining
 * real sleeps with host.runFor, and each wait gives up after roughly ten seconds.
 */
package fensano.application.nursing.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.EntryDatabaseBase;
import fensano.application.nursing.database.RowCounter;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.navigation.ExportSelectionActivity;
import fensano.application.nursing.navigation.options.BackupImportDialog;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.application.nursing.services.ReminderAlarmService;
import fensano.application.nursing.services.ServicesAppState;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.filedialog.ChooseFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Export, import and backup copies as the app runs them: from the drawer's screens (ButtonBaseActivity,
 * ExportSelectionActivity, ProgressbarDialog, ChooseFile) and the backup alarm's service.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    /**
     * Harness returned by ServicesAppState.startOn; tests use its top(), settle() and runFor() to
     * reach the current screen and run pending work, and its external() list to see the intents
     * the app sends out.
     */
    AppHost host;
    /**
     * Active profile id, read once the session has started, so the seeded entries, the reminder
     * and the notification id all refer to the same profile.
     */
    long profile;

    @Before
    public void setUp() throws Exception {
        host = ServicesAppState.startOn(SessionType.Nursing);
        profile = Navigator.getInstance().getActiveProfileId();
        EntryDatabaseBase nursing = DatabaseRegistry.getInstance().getCompositeTable(Category.Food);
        // Starts a Nursing_Left timer one hour (3600000 ms) in the past and stops it at once,
        // leaving one completed nursing entry. The Sleeping pair below does the same with a
        // half-hour (1800000 ms) start, so entryRows() is 2 when a test begins.
        nursing.startPressed(new Date(System.currentTimeMillis() - 3600000L), EntryKind.Nursing_Left, profile);
        nursing.stopPressed(profile);
        EntryDatabaseBase sleeping = DatabaseRegistry.getInstance().getCompositeTable(Category.Sleeping);
        sleeping.startPressed(new Date(System.currentTimeMillis() - 1800000L), EntryKind.Sleeping, profile);
        sleeping.stopPressed(profile);
    }

    private int entryRows() {
        // Sum of the Nursing and Sleeping table row counts; tests expect 0 after clearing and 2
        // while the seeded data is intact.
        return RowCounter.countRows("Nursing") + RowCounter.countRows("Sleeping");
    }

    /** Lets the worker thread and the main looper run until the app shares something or the time is up. */
    private Intent waitForShare() throws InterruptedException {
        // Each round sleeps 100 ms for the worker thread, then runs 100 ms of looper time. After
        // at most 100 rounds (about ten seconds), the assertion below fails with "nothing shared".
        for (int i = 0; i < 100 && host.external().isEmpty(); i++) {
            Thread.sleep(100);
            host.runFor(100);
        }
        assertFalse("nothing shared", host.external().isEmpty());
        // The first sent intent is a chooser; the ACTION_SEND intent callers need is wrapped in
        // its EXTRA_INTENT.
        Intent chooser = host.external().get(0);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void waitUntilClosed(Class<?> screen) throws InterruptedException {
        // Uses the same bounded polling as waitForShare, but stops once an instance of the given
        // screen class is no longer on top. The extra 200 ms afterwards lets work posted after the
        // close run.
        for (int i = 0; i < 100 && screen.isInstance(host.top()); i++) {
            Thread.sleep(100);
            host.runFor(100);
        }
        host.runFor(200);
    }

    /** The drawer's export, "all data": the shared CSV's lines, read through its content URI. */
    private List<String> exportCsv() throws Exception {
        ExportSelectionActivity.start((BaseActivity) host.top(), ActivityRequestCode.SelectExportType);
        host.settle();
        ((ViewGroup) host.top().findViewById(R.id.MenuLayout)).getChildAt(0).performClick();
        // Clicking the first entry of MenuLayout starts the CSV export off the main thread;
        // waitForShare polls until the app hands the file over.
        host.settle();
        Intent share = waitForShare();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the app's provider authority rather than a file
        // path, and reading it through the ContentResolver proves the provider serves it.
        assertEquals("content", uri.getScheme());
        assertEquals("fensano.application.nursing.provider", uri.getAuthority());
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)));
        for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        // not closed: closing a ParcelFileDescriptor under Robolectric needs --add-opens java.base/java.io on JDK 17
        return lines;
    }

    private static int countType(List<String> lines, int type) {
        int n = 0;
        // The prefix is the quoted type followed by the ';' separator. For type 5 the prefix is
        // "5"; with its quotes, so a line that starts with "15"; is not counted.
        for (String line : lines) if (line.startsWith("\"" + type + "\";")) n++;
        return n;
    }

    private void importThroughChooser(File file) throws InterruptedException {
        // Picks the file, lets the chooser pass it on, and then waits for the ProgressbarDialog to
        // leave the top, so that assertions run against the finished import.
        chooseForImport(file);
        host.settle();
        waitUntilClosed(fensano.library.utilities.filedialog.ProgressbarDialog.class);
    }

    private void chooseForImport(File file) {
        ChooseFile.start((BaseActivity) host.top(), ChooseFile.ChooseFileMode.Load, "csv");
        host.settle();
        ListView files = (ListView) host.top().findViewById(R.id.ChooseFileList);
        int position = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // If several rows equal the file name, the last one is clicked.
            if (files.getAdapter().getItem(i).equals(file.getName())) position = i;
        }
        files.performItemClick(null, position, position);
    }

    private File externalFile(String name, List<String> lines) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs makes sure the external storage root exists before the lines are written, each
        // followed by a newline.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        for (String line : lines) writer.write(line + "\n");
        writer.close();
        return file;
    }

    @Test
    public void csvExportIsSharedAsContentUriReadingBackTheRows() throws Exception {
        List<String> lines = exportCsv();
        // Exactly one line of type 13 plus one labelled nursing line (type 5) and one sleeping
        // line (type 4), matching the two entries seeded in setUp.
        assertEquals(1, countType(lines, 13));
        assertEquals("nursing", 1, countType(lines, 5));
        assertEquals("sleeping", 1, countType(lines, 4));
    }

    @Test
    public void exportedCsvImportedIntoEmptiedDatabaseRestoresTheEntries() throws Exception {
        File csv = externalFile("nursing.csv", exportCsv());
        // Setting these five categories to not synced empties the entry tables, which the zero
        // count below confirms before the import runs.
        DatabaseRegistry.getInstance().getEntryRouter().setSynced(new Category[]{Category.Food, Category.Sleeping,
                Category.Pumping, Category.Event, Category.Measurement}, false);
        assertEquals(0, entryRows());

        importThroughChooser(csv);

        // The import brings back one row each in Nursing, Sleeping and Info from the exported
        // file.
        assertEquals(1, RowCounter.countRows("Nursing"));
        assertEquals(1, RowCounter.countRows("Sleeping"));
        assertEquals(1, RowCounter.countRows("Info"));
    }

    @Test
    public void importCancelsTheFeedingReminderOfTheDataItReplaces() throws Exception {
        File csv = externalFile("reminders.csv", exportCsv());
        // Schedules a daily nursing reminder two hours (7200000 ms) ahead for the profile; the
        // export above was made before this reminder existed.
        TodoAlarmManager.getInstance().saveAlarm(-1, EntryType.Nursing_Daily,
                new Date(System.currentTimeMillis() + 7200000L), -1, -1, profile, null);
        assertEquals(1, reminderAlarms());

        importThroughChooser(csv);

        assertEquals(0, RowCounter.countRows("Todo"));
        assertEquals(0, reminderAlarms());
    }

    private static int reminderAlarms() {
        // Counts alarms in Robolectric's ShadowAlarmManager whose PendingIntent targets
        // ReminderAlarmService.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ReminderAlarmService.class.getName())) n++;
        }
        return n;
    }

    @Test
    public void afterAnImportTheOtherChildChosenInTheDrawerIsShown() throws Exception {
        // Adds a second profile named Ben before the export runs; after the import, choosing Ben
        // in the drawer must put that name in NameView.
        DatabaseRegistry.getInstance().getSqlDatabase().saveProfile(-1, "Ben", System.currentTimeMillis(), 2, 0, false, false);
        importThroughChooser(externalFile("two.csv", exportCsv()));

        host.clickText("Ben");
        assertEquals("Ben", ((TextView) host.top().findViewById(R.id.NameView)).getText().toString());
    }

    @Test
    public void malformedImportIsReportedAndKeepsTheData() throws Exception {
        List<String> junk = new ArrayList<>();
        // Neither line has the export's format, so the import has to reject the file.
        junk.add("this is no export");
        junk.add("\"5\";\"x\"");
        importThroughChooser(externalFile("junk.csv", junk));

        // Both seeded entries are still there, and the Log table holds at least one row whose text
        // starts with 'Trying to import invalid file'.
        assertEquals(2, entryRows());
        assertTrue(RowCounter.countRows("Log WHERE Text LIKE 'Trying to import invalid file%'") > 0);

        // the app is no longer busy: a started timer posts its status notification
        host.click(R.id.Food_StartRightButton);
        // Three seconds of looper time let the started timer post its notification, whose id is
        // built from 1 and the active profile.
        host.runFor(3000);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("status notification", shadowOf(nm).getNotification(ViewUtils.buildUniqueId(1, profile)));
    }

    @Test
    public void chartExportWritesPngPages() throws Exception {
        ExportSelectionActivity.start((BaseActivity) host.top(), ActivityRequestCode.SelectExportType);
        host.settle();
        ((ViewGroup) host.top().findViewById(R.id.MenuLayout)).getChildAt(1).performClick();
        host.settle();
        host.click(R.id.Button_Export);
        Intent share = waitForShare();
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // When EXTRA_STREAM is not a single Uri, it is read as a list of Uris and the first page
        // is checked.
        if (uri == null) {
            uri = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        }
        assertTrue(uri.getPath().endsWith(".png"));
        // The page must open through the ContentResolver and decode to a bitmap.
        assertNotNull(BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)));
    }

    /** Fires the daily backup alarm the app scheduled, as AlarmManager does: its service starts. */
    private static void fireDailyBackupAlarm() {
        // Schedules the backup alarms so that the shadow AlarmManager holds them. The loop keeps
        // the CopyDatabaseService intent whose "Type" extra is 0; if several match, the last one
        // wins.
        CopyDatabaseService.scheduleBackups();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(CopyDatabaseService.class.getName())
                    && intent.getIntExtra("Type", -1) == 0) fired = intent;
        }
        assertNotNull("daily backup alarm", fired);
        // Builds the service with that exact intent and runs one start command, as happens when
        // the alarm fires.
        Robolectric.buildService(CopyDatabaseService.class, fired).create().startCommand(0, 1);
    }

    @Test
    public void scheduledBackupCopyIsMadeWhenItsAlarmFires() throws Exception {
        fireDailyBackupAlarm();

        String[] copies = FileHelper.getBackupCopyDirectory().list();
        // The daily copy must be the only file in the backup directory, named with the
        // Nursing_Daily_ prefix and not empty.
        assertEquals(1, copies.length);
        assertTrue(copies[0], copies[0].startsWith("Nursing_Daily_"));
        assertTrue(new File(FileHelper.getBackupCopyDirectory(), copies[0]).length() > 0);
    }

    @Test
    public void restoreFromBackupCopyBringsBackItsData() throws Exception {
        fireDailyBackupAlarm();
        String copy = FileHelper.getBackupCopyDirectory().list()[0];
        // Empties the Food and Sleeping tables after the copy was taken, so only a successful
        // restore can bring the two entries back.
        DatabaseRegistry.getInstance().getEntryRouter().setSynced(new Category[]{Category.Food, Category.Sleeping}, false);
        assertEquals(0, entryRows());

        BackupImportDialog.start((BaseActivity) host.top());
        host.settle();
        ListView list = (ListView) host.top().findViewById(R.id.ListView);
        int position = -1;
        // Finds the dialog row whose File name equals the copy's name and clicks it, so the
        // confirm button below acts on that copy.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(copy)) position = i;
        }
        list.performItemClick(null, position, position);
        host.settle();
        // the restore ends the process (System.exit); the test host refuses that exit instead
        SecurityManager previous = System.getSecurityManager();
        // Any other permission check passes, so only checkExit interrupts the click, by throwing;
        // the finally block puts the previous manager back whatever the outcome.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        boolean exited = false;
        try {
            host.click(R.id.Button_Positive);
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue("app restarted", exited);

        // After a simulated new process start, the restored data must show both seeded entries.
        AppHost.freshProcess();
        assertEquals(2, entryRows());
    }

    @Test
    public void importStoppedAfterProfilesWereClearedEndsWithAnActiveProfileAndTracking() throws Exception {
        chooseForImport(externalFile("stopped.csv", exportCsv()));
        // the worker waits for the progress dialog the next settle shows, so it sees the stop at the
        // first line, after the old entries and profiles were removed
        ExportImportManager.getInstance().requestStop();
        host.settle();
        // Polls for up to about ten seconds until AppLogger.trackingEnabled turns back on, which
        // marks the stopped import as finished.
        for (int i = 0; i < 100 && !AppLogger.trackingEnabled; i++) {
            Thread.sleep(100);
            host.runFor(100);
        }

        // No entries survive, because the old ones were removed before the stop took effect at the
        // first line; an active profile must still exist afterwards.
        assertEquals("stopped before the first line was imported", 0, entryRows());
        assertTrue("tracking enabled again", AppLogger.trackingEnabled);
        assertNotNull("active profile", DatabaseRegistry.getInstance().getSqlDatabase()
                .getProfile(Navigator.getInstance().getActiveProfileId()));
    }
}
