/*
 * Lets the user tick entries in a checkable list and convert them to formula, mother milk or water
 * feedings. setupLayout attaches the list adapter and three option views. Tapping an option copies
 * the adapter's current selection into selectedItems and shows a confirmation dialog whose request
 * code names the target type. When that dialog returns Positive_Pressed, onActivityResult maps the
 * request code to an EntryKind, and convert makes one automatic backup per activity instance
 * before converting each selected name. After that the selection is cleared and the list reloaded.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ConverterActivity extends NursingSubActivity {
	
	private CheckableListAdapter adapter = null;
	
	/**
	 * Set after the first conversion, so only the first conversion on this screen triggers the
	 * automatic backup; later ones in the same instance skip it.
	 */
	private boolean databaseCopied = false;
	
	/**
	 * Snapshot of the selected names taken when an option is tapped; convert walks this list
	 * rather than the adapter, so it converts exactly the names the dialog showed.
	 */
	private List<String> selectedItems = new ArrayList<String>();

	public static void start(BaseActivity activity) {
		Intent startActivityIntent = new Intent(activity, ConverterActivity.class);
		activity.startActivityForRequest(startActivityIntent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void setupLayout(FrameLayout baseFrame, TextView headerTitle) {
		ThemeManager.getInstance().inflateLayout(R.layout.page_converter, baseFrame, true);
		
		// change title
		headerTitle.setText(R.string.label_converter);
		
		// set up list adapter
		adapter = new CheckableListAdapter(this);
		ListView listView = (ListView) findViewById(R.id.MainView);
		listView.setAdapter(adapter);
		
		// set up target types
		setupOption(R.id.ConvertFormula, R.string.label_formula, ActivityRequestCode.Formula);
		setupOption(R.id.ConvertMothermilk, R.string.label_mothermilk,ActivityRequestCode.Mothermilk);
		setupOption(R.id.ConvertWater, R.string.label_water, ActivityRequestCode.Water);
	}

	/**
	 * ids is the option view's id and idl the string id of the target label; the option reads as
	 * the convert-to label, a space, then that target label.
	 */
	private void setupOption(int ids, int idl, final ActivityRequestCode requestCode) {
		TextView optionView = (TextView) findViewById(ids);
		optionView.setText(this.getResources().getString(R.string.label_convert_to) + " " + this.getResources().getString(idl));
		optionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The {EntryType} placeholder becomes the target label, and the names follow after
				// a blank line, one per line; with A and B selected the message ends in
				// "\n\nA\nB".
				String message = getResources().getString(R.string.convert_question).replace("{EntryType}", this.entryTypeLabel(requestCode));
				selectedItems = adapter.getSelected();
				String names = "\n";
				for (String name : selectedItems) {
					names += "\n" + name;
				}
				message += names;
				// The option's request code is passed to the dialog so that onActivityResult can
				// tell which target was confirmed.
				CustomAlertDialog.show(ConverterActivity.this, R.string.label_converter, message, requestCode, false, true, true);
			}
			
			// setupOption is only called with Formula, Mothermilk and Water, so the empty-string
			// fallback is not reached from this screen.
			private String entryTypeLabel(final ActivityRequestCode requestCode) {
				if (requestCode == ActivityRequestCode.Mothermilk)  {
					return getResources().getString(R.string.label_mothermilk);
				}
				else if (requestCode == ActivityRequestCode.Formula) {
					return getResources().getString(R.string.label_formula);
				}
				else if (requestCode == ActivityRequestCode.Water) {
					return getResources().getString(R.string.label_water);
				}
				return "";
			}
		});
	}

	private void convert(EntryKind type) {
		AppLogger.reportErrorAndStore("Converter", "convert to " + type);
		// The backup is made before any data is changed, so the state before the first conversion
		// is kept.
		if (!this.databaseCopied) {
			CopyDatabaseService.copyAutomaticBackup();
			this.databaseCopied = true;
		}
		for (String source : this.selectedItems) {
			FoodEntryDatabase.getInstance().convertUnitsToType(source, type);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a positive answer acts; codes arrive as ints and are compared by ordinal. The
		// selection is cleared and the list reloaded after any positive answer, even if the
		// request code matches none of the three targets.
		if (resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {
			if (requestCode == ActivityRequestCode.Formula.ordinal()) {
				this.convert(EntryKind.Feeding_Formula);
			}
			if (requestCode == ActivityRequestCode.Water.ordinal()) {
				this.convert(EntryKind.Feeding_Water);
			}
			if (requestCode == ActivityRequestCode.Mothermilk.ordinal()) {
				this.convert(EntryKind.Feeding_Mothermilk);
			}
			this.selectedItems.clear();
			this.adapter.reload();
		}
	}
}
