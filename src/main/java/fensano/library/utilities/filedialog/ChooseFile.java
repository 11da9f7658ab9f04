/*
 * Lets the user browse the external storage and acts on the tapped file according to the Mode
 * extra. showFolder fills shownFiles and the adapter together, so a row position indexes both
 * lists. The chosen file is kept in selectedFile, which is saved across recreation. It goes either
 * to the import with a progress dialog or, after a Yes/No question, to CopyDatabaseService. Both
 * routes report back under the Import request code, and onActivityResult decides there whether to
 * close the picker.
 */
package fensano.library.utilities.filedialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.exchange.ExportImportManager;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File picker over the external storage. It acts on the chosen file itself: Load imports it
 * through ExportImportManager with a progress dialog; CopyDatabase asks, then replaces the
 * database with it. Folders are entered by a tap, ".." goes up; only files ending in the
 * extension filter are listed (an empty filter lists all).
 */
public class ChooseFile extends BaseActivity {

	public enum ChooseFileMode {
		Load,
		/**
		 * The mode travels as its ordinal, and a missing extra reads as 0, which is Load, so the
		 * order of the constants matters.
		 */
		CopyDatabase
	}

	private File currentFolder = null;
	private File selectedFile = null;
	/**
	 * Kept in the same order as the adapter's rows, with one File per shown text.
	 */
	private final List<File> shownFiles = new ArrayList<File>();
	private ArrayAdapter<String> adapter = null;

	public static void start(BaseActivity parent, ChooseFileMode mode, String extensionFilter) {
		Intent intent = new Intent(parent, ChooseFile.class);
		intent.putExtra("Mode", mode.ordinal());
		intent.putExtra("Extension", extensionFilter);
		parent.startActivityForRequest(intent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choose_file);
		// Restores the file chosen before a recreation, so a Yes that arrives afterwards still has
		// a file to copy.
		if (savedInstanceState != null && savedInstanceState.getString("selectedFile") != null) {
			selectedFile = new File(savedInstanceState.getString("selectedFile"));
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = findViewById(R.id.ChooseFileList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position fits shownFiles because showFolder adds to both lists in the same
				// order.
				File file = shownFiles.get(position);
				if (file.isDirectory()) {
					showFolder(file);
				} else {
					fileChosen(file);
				}
			}
		});
		// Browsing always starts at the external storage root.
		showFolder(Environment.getExternalStorageDirectory());
	}

	private void showFolder(File folder) {
		currentFolder = folder;
		((TextView) findViewById(R.id.ChooseFilePath)).setText(folder.getAbsolutePath());
		String extension = getIntent().getStringExtra("Extension");
		shownFiles.clear();
		adapter.clear();
		// The ".." row exists only when there is a parent, so the filesystem root has none.
		if (folder.getParentFile() != null) {
			shownFiles.add(folder.getParentFile());
			adapter.add("..");
		}
		// listFiles gives null for an unreadable folder or an I/O error; then only ".." is listed.
		File[] files = folder.listFiles();
		if (files != null) {
			// File order compares path names, so each group is sorted by name. Folders are listed
			// first (marked with a trailing separator), then files.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					shownFiles.add(file);
					adapter.add(file.getName() + File.separator);
				}
			}
			for (File file : files) {
				// Matches case-insensitively on "." plus the extension: a filter of "csv" lists
				// "Data.CSV" but not "datacsv".
				if (file.isFile() && (extension == null || extension.isEmpty()
						|| file.getName().toLowerCase().endsWith("." + extension.toLowerCase()))) {
					shownFiles.add(file);
					adapter.add(file.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void fileChosen(File file) {
		selectedFile = file;
		if (getIntent().getIntExtra("Mode", 0) == ChooseFileMode.Load.ordinal()) {
			// The import starts before the progress dialog opens. The dialog registers itself with
			// the manager in its onCreate.
			ExportImportManager.getInstance().importFile(file, this);
			ProgressbarDialog.show(this, ProgressbarDialog.ProgressbarMode.Import, null, null, null, ActivityRequestCode.Import);
		} else {
			// Only No and Yes are shown; the answer comes back under Import, like the progress
			// dialog's result in Load mode.
			CustomAlertDialog.show(this, R.string.label_import_title, R.string.label_import_question,
					ActivityRequestCode.Import, false, true, true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (selectedFile != null) {
			outState.putString("selectedFile", selectedFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both routes of fileChosen return with the Import request code, so the mode tells which
		// of them ended.
		if (requestCode == ActivityRequestCode.Import.ordinal()) {
			if (getIntent().getIntExtra("Mode", 0) == ChooseFileMode.Load.ordinal()) {
				// the import's progress dialog has closed
				setResultCode(ActivityResultCode.Ok_Pressed);
				finish();
			} else if (resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {
				CopyDatabaseService.replaceDatabase(selectedFile);
				finish();
			}
		}
	}

	@Override
	public boolean isDialog() {
		return true;
	}
}
