/*
 * Presents a dialog of debug actions and two logging switches. The four buttons reuse the layout's
 * generic button ids with new labels. Each button only sets its own result code and closes,
 * leaving the database send, log sending or database copy to the caller that handles the result.
 * The checkboxes act at once: each change is logged, saved through Settings2 and applied to
 * AppLogger, whether or not a button is pressed afterwards.
 */
package fensano.application.nursing.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;
import fensano.library.utilities.icons.ButtonBackgrounds;

public class DebugDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_debug);

        // The view id is generic; the result code, not the id, tells the caller which action was
        // chosen.
        TextView dump = (TextView)findViewById(R.id.Button_Positive);
        dump.setText("Send Database");
        dump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultCode(ActivityResultCode.Dump_Pressed);
                finish();
            }
        });
        dump.setVisibility(View.VISIBLE);

        TextView sendLog = (TextView)findViewById(R.id.Button_Negative);
        sendLog.setText("Send Logfile");
        sendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultCode(ActivityResultCode.SendLogfile_Pressed);
                finish();
            }
        });
        sendLog.setVisibility(View.VISIBLE);

        TextView sendSyncLog = (TextView)findViewById(R.id.Button_Sync);
        sendSyncLog.setText("Send SyncLogfile");
        sendSyncLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultCode(ActivityResultCode.SendSyncLogfile_Pressed);
                finish();
            }
        });
        sendSyncLog.setVisibility(View.VISIBLE);

        TextView copy = (TextView)findViewById(R.id.Button_OK);
        copy.setText("Copy Database");
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultCode(ActivityResultCode.CopyDatabase_Pressed);
                finish();
            }
        });
        copy.setVisibility(View.VISIBLE);


        TextView label = (TextView)findViewById(R.id.LableQuestion);
        label.setText("Click on Debug action");

        // Styles the same four views whose labels and listeners were set above.
        ButtonBackgrounds.setDefaultButtonBackground(findViewById(R.id.Button_Positive));
        ButtonBackgrounds.setDefaultButtonBackground(findViewById(R.id.Button_Negative));
        ButtonBackgrounds.setDefaultButtonBackground(findViewById(R.id.Button_OK));
        ButtonBackgrounds.setDefaultButtonBackground(findViewById(R.id.Button_Sync));


        CheckBox isDebugLogMode = (CheckBox) findViewById(R.id.Checkbox_EnableDebugLog);
        // The stored state is applied before the listener is attached, so opening the dialog
        // neither logs nor saves anything.
        isDebugLogMode.setChecked(Settings2.getInstance().getBoolean("EnableDebugLog"));
        isDebugLogMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The toggle itself is recorded through reportErrorAndStore before the setting
                // changes.
                AppLogger.reportErrorAndStore("Options Debug","EnableDebugLog to " + isChecked);

                Settings2.getInstance().setBoolean("EnableDebugLog",isChecked,false);
                AppLogger.setDebugLogEnabled(isChecked);
            }
        });

        CheckBox isSyncLogMode = (CheckBox) findViewById(R.id.Checkbox_EnableSyncLog);
        // Checked means the stored sync log level equals LOW. A missing setting defaults to HIGH,
        // so the box then starts unchecked, as it does for any level other than LOW.
        isSyncLogMode.setChecked((Settings2.getInstance().getIntOrDefault("SyncLogLevel", LogLevel.HIGH.getLevel())) == LogLevel.LOW.getLevel());
        isSyncLogMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking stores LOW and unchecking stores HIGH, so a toggle only ever saves one
                // of those two levels.
                int logLevelInt = isChecked ? LogLevel.LOW.getLevel() : LogLevel.HIGH.getLevel();

                AppLogger.reportErrorAndStore("Options Debug","SyncLogLevel to " + LogLevel.fromLevel(logLevelInt));

                Settings2.getInstance().setInt("SyncLogLevel",logLevelInt,false);
                AppLogger.setSyncLogLevel(logLevelInt);
            }
        });

    }

    public static void start(BaseActivity activity, ActivityRequestCode requestCode) {
        // Launches with the application context; the code of the chosen button comes back to
        // activity under requestCode.
        Intent intent = new Intent(activity.getApplicationContext(), DebugDialog.class);
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
