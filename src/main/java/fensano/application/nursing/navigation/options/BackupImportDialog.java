/*
 * Dialog-style activity for restoring the database from a backup file. The user either picks a
 * listed backup, confirms through an alert, and the chosen file replaces the database, or taps a
 * button that opens a file chooser once storage permission is held. The chosen backup is kept in
 * selectedBackup across the confirmation round trip and saved in the instance state, so the choice
 * survives if the activity is recreated.
 */
package fensano.application.nursing.navigation.options;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.application.nursing.sync.SyncHelper;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.filedialog.ChooseFile;

import java.io.File;

public class BackupImportDialog extends BaseActivity {
    /**
     * Set by a list tap and read when the confirmation comes back; it stays null until a backup is
     * chosen.
     */
    private File selectedBackup = null;

    public static void start(BaseActivity parentActivity) {
        Intent startIntent = new Intent(parentActivity, BackupImportDialog.class);
        parentActivity.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_import_backup);
        // Restores the path saved in onSaveInstanceState, so a confirmation that returns after
        // recreation still knows which file to restore.
        if (savedInstanceState != null && savedInstanceState.getString("selectedBackup") != null) {
            selectedBackup = new File(savedInstanceState.getString("selectedBackup"));
        }

        findViewById(R.id.ChooseFileButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The chooser opens right away only when the permission is already held; otherwise
                // onRequestPermissionsResult opens it once the permission is granted.
                if (SyncHelper.checkAndRequestPermissions(BackupImportDialog.this, ActivityRequestCode.PermissionImportBackup, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ChooseFile.start(BackupImportDialog.this, ChooseFile.ChooseFileMode.CopyDatabase, "");
                }
            }
        });

        final BackupFileAdapter adapter = new BackupFileAdapter();
        ListView listView = findViewById(R.id.ListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
                // The confirmation answer comes back to onActivityResult under the Import request
                // code; only then is the file used.
                selectedBackup = (File) adapter.getItem(index);
                CustomAlertDialog.show(BackupImportDialog.this,
                        R.string.label_import_title, R.string.label_import_question,
                        ActivityRequestCode.Import, false, true, true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedBackup != null) {
            outState.putString("selectedBackup", selectedBackup.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive answer to the Import confirmation replaces the database and closes the
        // dialog; any other result leaves the dialog open.
        if (requestCode == ActivityRequestCode.Import.ordinal() && resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {
            CopyDatabaseService.replaceDatabase(selectedBackup);
            finish();
        }
    }

    @Override
    public boolean isDialog() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is checked again rather than trusting grantResults, and the chooser opens
        // only for this dialog's PermissionImportBackup request.
        if (requestCode == ActivityRequestCode.PermissionImportBackup.ordinal() && SyncHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ChooseFile.start(this, ChooseFile.ChooseFileMode.CopyDatabase, "");
        }
    }
}
