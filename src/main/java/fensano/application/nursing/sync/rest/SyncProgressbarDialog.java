/*
 * Modal progress screen for a running SyncTask. start stores the task in a static field and
 * launches this activity. onCreate then hands the dialog to that task, which is how the task gets
 * something to update. Back presses and outside touches do not close it; it closes when a progress
 * of 100 or more is reported.
 */
package fensano.application.nursing.sync.rest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.library.utilities.BaseActivity;

public class SyncProgressbarDialog extends BaseNursingActivity {
    /**
     * Static hand-off between start and onCreate; a later start replaces it, and nothing here
     * clears it.
     */
    private static SyncTask syncTask = null;
    private ProgressBar progressBar = null;


    public static void start(BaseActivity activity, SyncTask config, ActivityRequestCode requestCode) {
        syncTask = config;
        activity.startActivityForRequest(new Intent(activity, SyncProgressbarDialog.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progressbar);
        this.progressBar = findViewById(R.id.ProgressBar);
        setFinishOnTouchOutside(false);
        if (syncTask != null) syncTask.setProgressDialog(this);
    }


    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Posts to the UI thread, so tasks can call it from their worker thread; showMessageResId does
     * the same with a string resource.
     */
    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMessage(message);
            }
        });
    }

    public void showMessageResId(final int stringId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = MyApplication.getAppContext().getString(stringId);
                setMessage(message);
            }
        });

    }

    private synchronized void setMessage(String message) {
        TextView textView = findViewById(R.id.LabelView);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
    }

    public synchronized void updateProgress(int progress) {
        // Reaching 100 finishes the activity, and the value is still set on the bar afterwards.
        if (progress >= 100) finish();
        progressBar.setProgress(progress);
    }


    @Override
    public boolean isDialog() {
        return true;
    }
}
