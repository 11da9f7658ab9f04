/*
 * A dialog-styled activity that lets the user pick a date and/or a time and hands the value back
 * to its caller. The static start method packs the time, a type code and two visibility flags into
 * the intent. onCreate reads them back, builds a headline, embeds a DateTimePicker in MainView,
 * and wires OK and Cancel to confirm and cancel. confirm returns the picked milliseconds together
 * with the unchanged type code, so a caller that opens this dialog for several fields can tell
 * which one the result belongs to.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.layout.DateTimePicker;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;

public class ChangeTimeActivity extends BaseNursingActivity {

	/**
	 * Type code copied from the intent (-1 when the extra is missing) and echoed back in confirm;
	 * only the value 0 gets its own headline.
	 */
	private int type = -1;
	
	/**
	 * Created in onCreate; confirm reads the chosen time from it, so it must exist before either
	 * button can fire.
	 */
	private DateTimePicker timePicker = null;
	
	/**
	 * date is in epoch milliseconds; showTime and showDate choose which parts of the picker
	 * appear, and request is the code the caller later matches in onActivityResult.
	 */
	public static void start(BaseActivity caller, int type, long date, boolean showTime, boolean showDate, ActivityRequestCode request) {
		Intent startActivityIntent = new Intent(caller, ChangeTimeActivity.class);
		startActivityIntent.putExtra("Time", date);
		startActivityIntent.putExtra("Type", type);
		startActivityIntent.putExtra("ShowTime", showTime);
		startActivityIntent.putExtra("ShowDate", showDate);
		caller.startActivityForRequest(startActivityIntent, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// inflate layout
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_change_time);
		
		// change layout params
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Wrap the window width so the dialog shrinks to the picker instead of taking the default
		// dialog width.
		lp.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(lp);
		
		// set up type
		Intent intent = getIntent();
		this.type = intent.getIntExtra("Type", -1);
		
		// get startTime from intent
		long date = intent.getLongExtra("Time", -1);
		// Both flags default to true, so a caller that omits them gets a combined date and time
		// picker.
		boolean showTime = intent.getBooleanExtra("ShowTime", true);
		boolean showDate = intent.getBooleanExtra("ShowDate", true);
		final Resources res = this.getResources();
		
		// set the title (type 0 is the start time)
		TextView titleView = (TextView) this.findViewById(R.id.Headline);
		// Headline choice: type 0 without a date part shows the start label with the time only;
		// type 0 with a date part shows the start label with date and time; every other type,
		// including the missing-extra -1, shows the stop label with date and time.
		if (this.type == 0 && !showDate) {
			String headline = res.getString(R.string.label_start) + ": " + DateHelper.getInstance().formatTime(new Date(date));
			titleView.setText(headline);
		}
		else if (this.type == 0) {
			String headline = res.getString(R.string.label_start) + ": " + DateHelper.getInstance().formatDateTime(new Date(date));
			titleView.setText(headline);
		}
		else {
			String headline = res.getString(R.string.label_stop) + ": " + DateHelper.getInstance().formatDateTime(new Date(date));
			titleView.setText(headline);
		}
		
		// inflate main dialog
		Date startDate = new Date(date);
		
		LinearLayout listView = (LinearLayout) this.findViewById(R.id.MainView);
		// The picker starts at the passed time; a missing Time extra gives -1, which is a Date one
		// millisecond before the epoch.
		this.timePicker = new DateTimePicker(startDate, listView.getContext(), res, showTime, showDate);
		listView.addView(timePicker.getView());

		// add listeners
		findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeTimeActivity.this.confirm();
			}
		});
		findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeTimeActivity.this.cancel();
			}
		});
	}
	
	public void confirm() {
		// The result carries Time and Type under the same keys that start used, with Ok_Pressed as
		// the result code.
		long time = this.timePicker.getTimeInMillis();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("Time", time);
		resultIntent.putExtra("Type", this.type);
		this.setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, resultIntent);
		this.finish();
	}
	
	public void cancel() {
		// Cancel sends no intent, so the caller gets only the Cancel_Pressed code and no time.
		this.setResultCodeWithIntent(ActivityResultCode.Cancel_Pressed, null);
		this.finish();
	}

	@Override
	public boolean isDialog() {
		return true;
	}

}
