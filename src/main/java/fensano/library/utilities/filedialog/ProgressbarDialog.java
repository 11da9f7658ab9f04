package fensano.library.utilities.filedialog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.exchange.ExportImportManager;
import fensano.library.utilities.BaseActivity;

/**
 * Modal progress screen of an import or export that ExportImportManager runs on its worker thread.
 * It hands itself to the manager in onCreate (the worker waits for that) and closes at 100. After
 * an export it returns BaseExportPath, FolderName and MimeType, so the caller can share the
 * folder. Back asks whether to stop the job.
 */
public class ProgressbarDialog extends BaseActivity {

	public enum ProgressbarMode {
		Import,
		Export
	}

	private ProgressBar progressBar = null;
	private TextView label = null;
	private boolean stopped = false;

	public static void show(BaseActivity parent, ProgressbarMode mode, String mimeType, String exportPath,
			String folderName, ActivityRequestCode requestCode) {
		Intent intent = new Intent(parent, ProgressbarDialog.class);
		intent.putExtra("Mode", mode.ordinal());
		intent.putExtra("MimeType", mimeType);
		intent.putExtra("BaseExportPath", exportPath);
		intent.putExtra("FolderName", folderName);
		parent.startActivityForRequest(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress_file);
		progressBar = findViewById(R.id.ProgressBar);
		label = findViewById(R.id.ProgressLabel);
		setFinishOnTouchOutside(false);
		ExportImportManager.getInstance().setProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		// A later job must wait for its own dialog, not report to this closed one.
		ExportImportManager.getInstance().setProgressDialog(null);
		super.onDestroy();
	}

	/**
	 * Called from the worker thread.
	 */
	public void setLabel(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				label.setText(text);
			}
		});
	}

	/**
	 * Called from the worker thread. 100 or more closes the dialog.
	 */
	public void updateProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(progress);
				if (progress >= 100 && !isFinishing()) {
					finishJob();
				}
			}
		});
	}

	private void finishJob() {
		Intent intent = getIntent();
		if (!stopped && intent.getIntExtra("Mode", 0) == ProgressbarMode.Export.ordinal()) {
			Intent data = new Intent();
			data.putExtra("BaseExportPath", intent.getStringExtra("BaseExportPath"));
			data.putExtra("FolderName", intent.getStringExtra("FolderName"));
			data.putExtra("MimeType", intent.getStringExtra("MimeType"));
			setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, data);
		} else {
			setResultCode(stopped ? ActivityResultCode.Cancel_Pressed : ActivityResultCode.Ok_Pressed);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		ExportImportManager.getInstance().confirmCancel(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.CancelImportExport.ordinal()
				&& resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {
			stopped = true;
			ExportImportManager.getInstance().requestStop();
		}
	}

	@Override
	public boolean isDialog() {
		return true;
	}
}
