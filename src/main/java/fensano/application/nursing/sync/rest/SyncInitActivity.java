/*
 * Starts or manages syncing from this device. With sync already enabled, it shows the connected
 * frame, registers itself with the background writer thread, starts that thread and shows the
 * status text. Otherwise it shows the init frame. In both cases permissions and account setup run
 * through the base class, and onSyncReady opens the share dialog only when sync is off. The mail
 * address from that dialog starts a SyncInitTask for a fresh setup, or a ShareTask to invite
 * again. Any task result closes the screen.
 */
package fensano.application.nursing.sync.rest;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.ShareDataDialog;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.sync.SyncListener;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;
import fensano.library.utilities.filedialog.ProgressbarDialog;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;

public class SyncInitActivity extends SyncBaseActivity implements SyncListener
{

    /**
     * Mail address returned by ShareDataDialog, kept so a SyncInitTask can be rerun after an
     * authorization request.
     */
    private String mail = "";
    private ProgressbarDialog progressDialog = null;

    public static void start(BaseActivity activity) {
        activity.startActivityForRequest(new Intent(activity, SyncInitActivity.class), ActivityRequestCode.Undefined);
    }


    @Override
    protected void setupLayout(FrameLayout frame, TextView titleView) {
        addInflatedView(frame, titleView, R.layout.page_init_sync, R.string.label_options_sync);

        // The sync flag decides which frame is shown; the waiting frame appears only once a task
        // is started from onActivityResult.
        if (SyncDatabase.getInstance().isSyncEnabled()) {
            findViewById(R.id.ConnectedFrame).setVisibility(View.VISIBLE);
            findViewById(R.id.InitFrame).setVisibility(View.GONE);
            findViewById(R.id.WaitingFrame).setVisibility(View.GONE);

            // The listener is set before start so onSyncStart and onSyncEnd reach this screen;
            // onDestroy clears it and stops the thread.
            SyncWriterThread.setListener(this);
            SyncWriterThread.start("SyncInitActivity: onCreate");

            View stopSync = findViewById(R.id.StopSyncing);
            ButtonBackgrounds.setDefaultButtonBackground(stopSync);
            stopSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns sync off and closes; the writer thread is stopped in onDestroy.
                    SyncDatabase.getInstance().setSyncEnabled(false, "StopSyncingPressed");
                    finish();
                }
            });

            View sendAgain = findViewById(R.id.SendMailAgain);
            sendAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDataDialog.startForResult(SyncInitActivity.this, ActivityRequestCode.ShareDataRunning);
                }
            });
            // The send-again button is shown only when the SyncMaster setting is true.
            if (Settings2.getInstance().getBoolean("SyncMaster")) {
                sendAgain.setVisibility(View.VISIBLE);
                ButtonBackgrounds.setDefaultButtonBackground(sendAgain);
            } else sendAgain.setVisibility(View.GONE);

            // Fills the status text from the current sync state; this calls the local private
            // method, not the base class's account setup.
            setupAccount();

        } else {
            SyncDatabase.getInstance().setSyncEnabled(false, "SyncInitActivity: onCreate -> syncEnabled was false");
            findViewById(R.id.ConnectedFrame).setVisibility(View.GONE);
            findViewById(R.id.InitFrame).setVisibility(View.VISIBLE);
            findViewById(R.id.WaitingFrame).setVisibility(View.GONE);
        }

        // Runs in both modes; account selection and onSyncReady follow from it, and without a
        // network the screen closes.
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before stopping, so no later callback reaches this destroyed
        // activity.
        SyncWriterThread.clearListener();
        SyncWriterThread.stop(false, "SyncInitActivity: onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSyncReady() {
        if (!SyncDatabase.getInstance().isSyncEnabled()) {
            ShareDataDialog.startForResult(this, ActivityRequestCode.ShareData);
        }
    }

    @Override
    public void onSyncResult(SyncStatus result) {
        AppLogger.logWithLevel("SyncInit: taskCompleted with result: " + result, LogLevel.HIGH);
        AppLogger.reportErrorAndStore("Sync", "SyncInitCompleted: " + result);

        // Every result, success or not, closes the screen.
        finish();
    }

    @Override
    public void onSyncStart() {
        // Listener callbacks can come from the writer thread, so the view change is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ColorIconFactory.setTextIcon(false, (ImageView) findViewById(R.id.SyncIndicator), "", MyApplication.getAppContext().getResources().getColor(R.color.sync_active));
            }
        });
    }

    @Override
    public void onSyncEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ColorIconFactory.setTextIcon(false, (ImageView) findViewById(R.id.SyncIndicator), "", MyApplication.getAppContext().getResources().getColor(R.color.sync_inactive));
                // Each finished write cycle refreshes the status message.
                setupAccount();
            }
        });
    }

    private void setupAccount() {
        TextView messageView = findViewById(R.id.TextMessage);
        SyncStatus state = SyncHelper.getSyncState();

        final String message;
        boolean errorUserAuth = Settings2.getInstance().getBoolean(Settings2.KeyErrorAuth);

        // Order matters: WrongVersion and Error are checked before the stored auth flag. So with
        // state NotConnected and KeyErrorAuth true, the text is the authentication message. Any
        // other state without the flag clears the text.
        if (state == SyncStatus.WrongVersion) {
            message = getString(R.string.label_sync_wrong_version);
        } else if (state == SyncStatus.Error) {
            message = getString(R.string.label_sync_error_try_again);
        } else if (state == SyncStatus.ErrorUserAuth || errorUserAuth) {
            message = getString(R.string.label_sync_error_user_not_authenticated);
        } else if (state == SyncStatus.NotConnected) {
            message = getString(R.string.label_sync_error_not_connected);
        } else {
            message = "";
        }

        messageView.setText(message);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequestCode.RequestAuthorization.ordinal()) {
            // After the user authorizes, the init task is retried with the saved mail.
            if (resultCode == RESULT_OK) new SyncInitTask(getCredential(), this, mail).execute();
            else finish();
        }
        // Both share paths need a non-empty mail; a cancel, missing data or an empty mail closes
        // the screen.
        if (requestCode == ActivityRequestCode.ShareData.ordinal() || requestCode == ActivityRequestCode.ShareDataRunning.ordinal()) {
            if (data != null && resultCode == RESULT_OK) {
                mail = data.getStringExtra("Mail");
                if (mail == null || mail.isEmpty()) {
                    AppLogger.logWarningAndStore("mail is null -> finish");
                    finish();
                } else {
                    if (requestCode == ActivityRequestCode.ShareData.ordinal()) {

                        try {
                            // ShareData starts a fresh setup, so local sync state is cleared
                            // before the task. Exceptions here are only printed, and the screen
                            // stays open.
                            SyncDatabase.getInstance().clearSyncDatabase();
                            new SyncInitTask(getCredential(), this, mail).execute();
                            findViewById(R.id.WaitingFrame).setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (requestCode == ActivityRequestCode.ShareDataRunning.ordinal()) {
                        // ShareDataRunning only re-sends the invitation for the existing file,
                        // without clearing anything.
                        new ShareTask(mail, getCredential(), this).execute();
                        findViewById(R.id.WaitingFrame).setVisibility(View.VISIBLE);
                    }
                }
            } else finish();

        }
    }


}
