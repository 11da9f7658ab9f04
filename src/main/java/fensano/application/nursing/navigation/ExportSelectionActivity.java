/*
 * Shows a menu of three export kinds and finishes with a result code naming the chosen one: Data,
 * Graph or MeasurementGraph. The caller decides what to open next from that code alone.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.library.utilities.BaseActivity;

public class ExportSelectionActivity extends NursingSubActivity {

	public static void start(BaseActivity owner, ActivityRequestCode requestCode) {
		Intent intent = new Intent(owner, ExportSelectionActivity.class);
		owner.startActivityForRequest(intent, requestCode);
	}


	@Override
	protected void setupLayout(FrameLayout content, TextView title) {

		View page = addInflatedView(content, title, R.layout.menu_panel, R.string.label_export);

		LinearLayout panel = (LinearLayout)page.findViewById(R.id.MenuLayout);
		// Each item finishes the screen at once with its own result code.
		addMenuItem(panel, R.string.label_export_all_data,            new View.OnClickListener() { public void onClick(View view) { finishWith(ActivityResultCode.Data); } });
		addMenuItem(panel, R.string.label_export_graph,               new View.OnClickListener() { public void onClick(View view) { finishWith(ActivityResultCode.Graph); } });
		addMenuItem(panel, R.string.label_export_measurement_graph,   new View.OnClickListener() { public void onClick(View view) { finishWith(ActivityResultCode.MeasurementGraph); } });
	}

	
	/**
	 * Sets the result with an empty intent and closes, so the choice is carried only by the code.
	 */
	protected void finishWith(ActivityResultCode resultCode) {

		Intent intent = new Intent();
		setResultCodeWithIntent(resultCode, intent);
		finish();
	}
}
