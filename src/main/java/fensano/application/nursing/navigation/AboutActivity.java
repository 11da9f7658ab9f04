/*
 * Builds an About screen that shows the app version in its headline, opens a debug menu on a long
 * press of the title, and checks every profile's entries for validity. The check collects entries
 * from the five listed categories whose isWithinDay() is false into invalidEntries. If any are
 * found, a confirmation dialog is shown under the Delete request code, and onActivityResult
 * removes each collected entry once the positive button comes back. Other debug-menu results share
 * the database dump or a log, copy the database, or close the screen.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.layout.DebugDialog;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryRecord;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends NursingSubActivity {

	/**
	 * Filled by the validation click and read later in onActivityResult, so it must keep its
	 * contents between showing the Delete dialog and receiving its result.
	 */
	private List<Entry> invalidEntries = new ArrayList<>();

	@Override protected void setupLayout(final FrameLayout content, TextView title) {
		
		title.setText(R.string.label_about);
		
		ThemeManager.getInstance().inflateLayout(R.layout.dialog_about, content, true);
		// If the package lookup fails, info stays null and the headline ends with an empty
		// version; otherwise the version reads as versionName followed by versionCode in brackets,
		// e.g. "2.3 (45)".
		String versionName = "";
		PackageInfo info = null;
		try {
			info = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			versionName = info.versionName + " (" + info.versionCode + ")";
		}
		
		String headline = getResources().getString(R.string.label_about_headline) + " " + versionName;
		((TextView)findViewById(R.id.AboutHeadline)).setText(headline);
		
		// Returning true from the long click consumes the press after the debug dialog is started.
		title.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				DebugDialog.start(AboutActivity.this, ActivityRequestCode.DebugDialog);
				return true;
			}
		});
		findViewById(R.id.ValdiationCheck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cleared first so repeated checks do not pile up entries from earlier runs.
				invalidEntries.clear();
				List<EntryRecord> profiles = DatabaseRegistry.getInstance().getSqlDatabase().getAllProfiles();
				for (EntryRecord profile : profiles) {
					// Measurement entries are included in this check, unlike the export screen's
					// All filter.
					List<Entry> entries = DatabaseRegistry.getInstance().getEntryRouter().getEntries(profile.getId(), new Category[]{Category.Food, Category.Sleeping, Category.Pumping, Category.Event, Category.Measurement});
					for (Entry entry : entries) {
						if (!entry.isWithinDay()) {
							invalidEntries.add(entry);
						}
					}	
				}
				// Nothing invalid: an info dialog under the Undefined request code, which matches
				// no branch in onActivityResult.
				if (invalidEntries.size() == 0) {
					CustomAlertDialog.show(AboutActivity.this,R.string.label_info, R.string.label_entries_ok, 
						    ActivityRequestCode.Undefined, true, false, false);
				} else {
					// The message is the header, a blank line, then one description line per
					// invalid entry.
					String message = getResources().getString(R.string.label_invalid_entry) + "\n";
					for (Entry entry : invalidEntries) {
						message = message + "\n" + entry.getDescription();
					}
					CustomAlertDialog.show(AboutActivity.this,R.string.label_info, message, 
						    ActivityRequestCode.Delete, false, true, true);
				}
			}
		});
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes are compared by enum ordinal, so the constants used at launch
		// and those sent back must match by position.
		if (requestCode == ActivityRequestCode.DebugDialog.ordinal()) {
			if (resultCode == ActivityResultCode.Cancel_Pressed.ordinal()) {
				finish();
			} else if (resultCode == ActivityResultCode.Dump_Pressed.ordinal()) {
				DatabaseRegistry.getInstance().getSqlDatabase().shareDatabaseDump(this);
			} else if (resultCode == ActivityResultCode.SendLogfile_Pressed.ordinal()) {
				DatabaseRegistry.getInstance().getSqlDatabase().shareDebugLog(this, "Log");
			} else if (resultCode == ActivityResultCode.SendSyncLogfile_Pressed.ordinal()) {
				DatabaseRegistry.getInstance().getSqlDatabase().shareDebugLog(this, "SyncLog");
			} else if (resultCode == ActivityResultCode.CopyDatabase_Pressed.ordinal()) {
				DatabaseRegistry.getInstance().getSqlDatabase().exportToPublicFolder(this);
			}
		} else if (requestCode == ActivityRequestCode.Delete.ordinal()) {
			if (resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {
				for (Entry item : invalidEntries) {
					// Each entry is removed from the store for its kind's group, passing both its
					// id and its kind.
					DatabaseRegistry.getInstance().getEntryStore(item.getKind().getGroup()).removeEntry(item.getId(), item.getKind());
				}
			}
		}
	}
}
