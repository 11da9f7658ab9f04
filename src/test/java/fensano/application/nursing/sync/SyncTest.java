/*
 * Runs Drive sync end to end against a local Drive server whose files live in a temp folder. setUp
 * prepares device-1: it points SyncDriveRootUrl at the server, unlocks Syncing through a cached
 * purchase, and registers an account with a token. It also records one nursing entry. Tests invite
 * a partner, then call switchDevice to play the second device in the same process with its own
 * ANDROID_ID and database file. That device connects through the invitation link, and syncNow
 * syncs in both directions. Waiting is done by pumping the main looper while sync screens or
 * threads are still running; tearDown stops the server and deletes the temp tree.
 */
package fensano.application.nursing.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.EntryDatabaseBase;
import fensano.application.nursing.database.RowCounter;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.services.ServicesAppState;
import fensano.application.nursing.sync.rest.DriveSyncHandler;
import fensano.application.nursing.sync.rest.SyncConnectActivity;
import fensano.application.nursing.sync.rest.SyncStatus;
import fensano.application.nursing.sync.rest.SyncInitActivity;
import fensano.library.utilities.BaseActivity;
import fensano.standin.DriveStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Drive sync against the Drive stand-in on loopback, through the app's sync screens and tasks, behind
 * a Syncing licence put into the purchase cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * The server, temp tree and host are created per test; host is replaced each time switchDevice
     * starts the app again.
     */
    DriveStandIn drive;
    File work;
    File driveFolder;
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // The temp tree holds the server's folder and any device database copies, so tearDown can
        // remove everything at once.
        work = Files.createTempDirectory("synctest").toFile();
        driveFolder = new File(work, "drive");
        drive = new DriveStandIn(driveFolder, 0);
        String root = drive.start();
        // Must come before startOn so the app started next names its sync files after device-1.
        onDevice("device-1");
        host = ServicesAppState.startOn(SessionType.Nursing);
        // Set after the app has started, so the Drive client of this run talks to the local
        // server.
        Settings2.getInstance().setString("SyncDriveRootUrl", root, false);
        Settings2.getInstance().setString("sku", "syncing001::", false);
        Settings2.getInstance().setBoolean("Sku_Filled", true, false);
        LicenseManager.getInstance().reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Account account = new Account("parent@example.org", "com.google");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAuthenticator("com.google");
        shadowOf(accounts).addAccount(account);
        // the token the device's account holds for Drive, under the token type the Drive client asks for
        accounts.setAuthToken(account, GoogleAccountCredential.usingOAuth2(RuntimeEnvironment.getApplication(),
                Arrays.asList(DriveScopes.DRIVE)).getScope(), "token-1");
        long profile = Navigator.getInstance().getActiveProfileId();
        EntryDatabaseBase nursing = DatabaseRegistry.getInstance().getCompositeTable(Category.Food);
        // A nursing entry from an hour ago until now, giving the database one Nursing row to
        // upload and compare.
        nursing.startPressed(new Date(System.currentTimeMillis() - 3600000L), EntryKind.Nursing_Left, profile);
        nursing.stopPressed(profile);
    }

    /** This device's ANDROID_ID, as the sync names its files (read once per process by SyncIdGenerator). */
    private static void onDevice(String androidId) throws Exception {
        // The field is static, so reflection writes it with a null target.
        Field id = SyncIdGenerator.class.getDeclaredField("androidId");
        id.setAccessible(true);
        id.set(null, androidId);
    }

    /** Options -> Sync on this device: the partner's address, then SyncInitTask; returns the invitation mail. */
    private Intent initSync() throws Exception {
        SyncInitActivity.start((BaseActivity) host.top());
        host.settle();
        // Starting SyncInitActivity must bring up ShareDataDialog, where the partner is entered.
        assertTrue(host.started().toString(), host.top() instanceof ShareDataDialog);
        ((EditText) host.top().findViewById(R.id.UserNameText)).setText("partner@example.org");
        host.click(R.id.StartSync);
        // Waits until no SyncInitActivity is left. waitFor gives up after 100 rounds of 100 ms
        // sleep plus 100 ms of looper time; the test's own asserts catch a sync that never
        // finished.
        waitFor(SyncInitActivity.class);
        // The last intent sent outside the app carries the mail as its EXTRA_INTENT.
        return host.external().get(host.external().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** One pass of the background sync (SyncWriterThread's DriveSyncHandler.performSync), off the main thread. */
    private SyncStatus syncNow() throws InterruptedException {
        // A one-element array lets the lambda hand back its result. If the thread is still running
        // after about 10 s, the method returns null.
        final SyncStatus[] result = new SyncStatus[1];
        Thread sync = new Thread(() -> result[0] = new DriveSyncHandler().performSync());
        sync.start();
        for (int i = 0; i < 100 && sync.isAlive(); i++) {
            Thread.sleep(100);
            // While the sync thread runs, the main looper is advanced so work it posts to the main
            // thread can complete.
            host.runFor(50);
        }
        return result[0];
    }

    /** Switches this process to the other device: its ANDROID_ID and its own database file. */
    private void switchDevice(String androidId, File keepDatabase, File useDatabase) throws Exception {
        // The path is taken first, and the copy and delete happen after freshProcess. Files.copy
        // without options throws if the target exists, so keepDatabase must not exist yet.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("Nursing");
        AppHost.freshProcess();
        if (keepDatabase != null) Files.copy(db.toPath(), keepDatabase.toPath());
        RuntimeEnvironment.getApplication().deleteDatabase("Nursing");
        // With a null useDatabase the new device starts with an empty database.
        if (useDatabase != null) Files.copy(useDatabase.toPath(), db.toPath());
        onDevice(androidId);
        host = ServicesAppState.startOn(SessionType.Nursing);
        // The root URL is set again on every new start, as in setUp.
        Settings2.getInstance().setString("SyncDriveRootUrl", drive.getRootUrl(), false);
    }

    @After
    public void tearDown() throws IOException {
        drive.stop();
        try (Stream<Path> paths = Files.walk(work.toPath())) {
            // Reverse order deletes files before the folders that hold them.
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private void waitFor(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100 && host.activities().stream().anyMatch(screen::isInstance); i++) {
            Thread.sleep(100);
            host.runFor(100);
        }
    }

    @Test
    public void initUploadsASyncFileWithTheEntriesAndMailsTheFolderId() throws Exception {
        // Confirms the purchase written in setUp unlocks Syncing before anything is tried.
        assertTrue(LicenseManager.getInstance().isFeatureAvailable(fensano.application.nursing.billing.Feature.Syncing));
        Intent mail = initSync();

        assertTrue(SyncDatabase.getInstance().isSyncEnabled());
        String folderId = Settings2.getInstance().getString("SyncResourceId");
        assertFalse(folderId.isEmpty());
        // Exactly one file must be uploaded. Its first line is the version header, followed by
        // entry lines, one containing ";Nursing;".
        File[] uploaded = driveFolder.listFiles();
        assertEquals(1, uploaded.length);
        List<String> lines = Files.readAllLines(uploaded[0].toPath());
        assertEquals("Version 2", lines.get(0));
        assertTrue(lines.size() > 1);
        assertTrue(lines.stream().anyMatch(l -> l.contains(";Nursing;")));

        // The invitation is a mailto SENDTO addressed to the partner, and its text contains
        // resourceId= with the stored folder id.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("partner@example.org", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("resourceId=" + folderId));
    }

    @Test
    public void secondDeviceConnectingWithTheInvitationEndsWithTheSameEntries() throws Exception {
        String text = initSync().getStringExtra(Intent.EXTRA_TEXT);
        // The link is cut from the invitation host onward and given an http scheme. If the text
        // lacks that host, indexOf returns -1 and substring throws.
        String link = "http://" + text.substring(text.indexOf("www.sync-invite.example/"));

        // the partner's device: its own ANDROID_ID, an empty app, the same account
        switchDevice("device-2", null, null);
        // Before connecting, the second device has no nursing rows.
        assertEquals(0, RowCounter.countRows("Nursing"));

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Opened as an explicit view of the link on SyncConnectActivity, the way following the
        // link in the mail would open it.
        open.setClass(RuntimeEnvironment.getApplication(), SyncConnectActivity.class);
        host.top().startActivity(open);
        host.settle();
        host.click(R.id.Button_Positive); // "start sync?"
        waitFor(SyncConnectActivity.class);

        assertTrue(SyncDatabase.getInstance().isSyncEnabled());
        // After connecting, the second device holds device-1's single nursing row and one Info
        // row.
        assertEquals(1, RowCounter.countRows("Nursing"));
        assertEquals(1, RowCounter.countRows("Info"));
    }

    @Test
    public void fileOfAHigherVersionIsRefusedAndNothingApplied() throws Exception {
        initSync();
        String folderId = Settings2.getInstance().getString("SyncResourceId");
        long lastSync = Settings2.getInstance().getLong("SyncLastDate");
        // a partner with a newer app writes a file of version 3 into the folder
        File newer = new File(work, "device-3_20300101_000000");
        Files.write(newer.toPath(), Arrays.asList("Version 3",
                "1;device-3_1_0;Nursing;StartTime=1000=0;EndTime=2000=0;Type=0=0"));
        // A separate Drive client with no request initializer writes into the shared folder as a
        // partner would.
        Drive partner = new Drive.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                .setRootUrl(drive.getRootUrl()).setApplicationName("partner").build();
        partner.files().create(new com.google.api.services.drive.model.File().setName(newer.getName())
                .setParents(Arrays.asList(folderId)), new FileContent("text/plain", newer)).execute();

        // The sync reports WrongVersion. The Nursing count stays at 1 and SyncLastDate is
        // unchanged, so nothing was applied or recorded as synced.
        assertEquals(SyncStatus.WrongVersion, syncNow());
        assertEquals(1, RowCounter.countRows("Nursing"));
        assertEquals(lastSync, Settings2.getInstance().getLong("SyncLastDate"));
    }

    @Test
    public void changeOnOneDeviceReachesTheOtherOnTheNextSync() throws Exception {
        String text = initSync().getStringExtra(Intent.EXTRA_TEXT);
        String link = "http://" + text.substring(text.indexOf("www.sync-invite.example/"));
        File firstDevice = new File(work, "device-1.db");
        // device-1's database is kept so the test can return to it later.
        switchDevice("device-2", firstDevice, null);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        open.setClass(RuntimeEnvironment.getApplication(), SyncConnectActivity.class);
        host.top().startActivity(open);
        host.settle();
        host.click(R.id.Button_Positive);
        waitFor(SyncConnectActivity.class);

        // a sleep recorded on the partner's device goes up with its next sync
        long profile = Navigator.getInstance().getActiveProfileId();
        EntryDatabaseBase sleeping = DatabaseRegistry.getInstance().getCompositeTable(Category.Sleeping);
        // A 30-minute sleep recorded on device-2.
        sleeping.startPressed(new Date(System.currentTimeMillis() - 1800000L), EntryKind.Sleeping, profile);
        sleeping.stopPressed(profile);
        assertTrue(syncNow().isSuccess());

        // Back on device-1 with its kept database, there are no sleeping rows until the next sync
        // pulls the partner's entry.
        switchDevice("device-1", null, firstDevice);
        assertEquals(0, RowCounter.countRows("Sleeping"));
        assertTrue(syncNow().isSuccess());
        // After the sync device-1 has the partner's sleep and still its own single nursing row.
        assertEquals(1, RowCounter.countRows("Sleeping"));
        assertEquals(1, RowCounter.countRows("Nursing"));
    }
}
