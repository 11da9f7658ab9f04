/*
 * Dialog for picking the graph's time range. Each radio button maps to one TimeSetting. Checking
 * one writes it to the shared DayGraphSettings and closes the dialog, and the caller refreshes in
 * onActivityResult. The All, 24-hour and Today options are offered only for the hour-average type;
 * month, week and three days are always offered.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.view.daygraph.DayGraphSettings.TimeSetting;
import fensano.application.nursing.view.daygraph.DayGraphSettings.ValueType;
import fensano.library.utilities.BaseActivity;

public class DayGraphChangeTimeActivity extends BaseNursingActivity
{
	/**
	 * Started with the ChangeTime code, so the caller recomputes its start date and redraws when
	 * this closes.
	 */
	public static void start(BaseActivity activity)
	{
		Intent intent = new Intent(activity, DayGraphChangeTimeActivity.class);
		activity.startActivityForRequest(intent, ActivityRequestCode.ChangeTime);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_daygraph_change_time);

		TimeSetting timeSetting = DayGraphSettings.getInstance().getTimeSetting();
		ValueType type = DayGraphSettings.getInstance().getType();
		setupRadioButton(R.id.radioButtonAll, TimeSetting.All, timeSetting, type == ValueType.HourAverage);
		setupRadioButton(R.id.radioButton1Month, TimeSetting.Month_1, timeSetting, true);
		setupRadioButton(R.id.radioButton1Week, TimeSetting.Week_1, timeSetting, true);
		setupRadioButton(R.id.radioButton3Days, TimeSetting.Day_3, timeSetting, true);
		setupRadioButton(R.id.radioButton1Day, TimeSetting.Hour_24, timeSetting, type == ValueType.HourAverage);
		setupRadioButton(R.id.radioButtonToday, TimeSetting.Today, timeSetting, type == ValueType.HourAverage);
	}

	/**
	 * setChecked runs before the listener is attached, so marking the current setting does not
	 * save and finish at once. Inactive buttons are hidden and get no listener.
	 */
	private void setupRadioButton(int buttonId, final TimeSetting setting, TimeSetting oldSetting, boolean active)
	{
		RadioButton button = (RadioButton) findViewById(buttonId);
		if (active)
		{
			button.setChecked(setting == oldSetting);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean checked)
				{
					if (checked)
					{
						DayGraphSettings.getInstance().setTimeSetting(setting);
						finish();
					}
				}
			});
			button.setVisibility(View.VISIBLE);
		}
		else
			button.setVisibility(View.GONE);
	}

	@Override
	public boolean isDialog()
	{
		return true;
	}
}
