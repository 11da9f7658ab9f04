/*
 * Shows the backup options page: an export button that passes the app's SQL database to
 * shareDatabaseCopies, an import button that opens BackupImportDialog, and three checkboxes for
 * daily, weekly and yearly backups, each stored under its own Settings2 key. Every checkbox gets a
 * BackupCheckListener that holds all three boxes, not just its own. updateBackupCheckBoxes runs
 * once, after all three boxes and their listeners are in place.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

public class OptionBackupActivity extends OptionsActivityBase {
	public static void launch(BaseActivity activity) {
		Intent intent = new Intent(activity, OptionBackupActivity.class);
		activity.startActivityForRequest(intent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void setupLayout(FrameLayout parent, TextView headline) {
		// Inflates page_option_backup into parent first, so the ExportButton and ImportButton
		// lookups below have views to find.
		addInflatedView(parent, headline, R.layout.page_option_backup, R.string.label_options_backup);
		findViewById(R.id.ExportButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();
				database.shareDatabaseCopies(OptionBackupActivity.this);
			}
		});
		findViewById(R.id.ImportButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackupImportDialog.start(OptionBackupActivity.this);
			}
		});

		LinearLayout parentLayout = (LinearLayout) parent.findViewById(R.id.PanelLayout);

		// Each key string here must match the key given to the BackupCheckListener for the same
		// box below, because addCheckBox reads the initial checked state from that key.
		CheckBox daily = addCheckBox(parentLayout, "BackupDaily", R.string.label_options_backup_daily);
		CheckBox weekly = addCheckBox(parentLayout, "BackupWeekly", R.string.label_options_backup_weekly);
		CheckBox yearly = addCheckBox(parentLayout, "BackupYearly", R.string.label_options_backup_yearly);

		daily.setOnCheckedChangeListener(new BackupCheckListener("BackupDaily", daily, weekly, yearly));
		weekly.setOnCheckedChangeListener(new BackupCheckListener("BackupWeekly", daily, weekly, yearly));
		yearly.setOnCheckedChangeListener(new BackupCheckListener("BackupYearly", daily, weekly, yearly));

		// Runs once, only after every box exists and has its listener.
		updateBackupCheckBoxes(daily, weekly, yearly);
	}

	/**
	 * Inflates one settings row without attaching it, adds it to layout, sets the box from the
	 * stored boolean for key and the text from the headline resource id. A CheckBoxToggleListener
	 * on the whole row carries taps anywhere on the row to the checkbox. The returned CheckBox is
	 * what the caller attaches change listeners to.
	 */
	private CheckBox addCheckBox(ViewGroup layout, String key, int headline) {
		View item = ThemeManager.getInstance().inflateLayout(R.layout.settings_item_checkbox, layout, false);
		layout.addView(item);

		CheckBox checkbox = (CheckBox) item.findViewById(R.id.Checkbox);
		checkbox.setChecked(Settings2.getInstance().getBoolean(key));
		((TextView) item.findViewById(R.id.TextView)).setText(headline);

		item.setOnClickListener(new CheckBoxToggleListener(checkbox));
		return checkbox;
	}

}
