/*
 * Dialog for choosing between per-day values and hour averages. Checking a radio button stores its
 * ValueType in DayGraphSettings and finishes. The request uses the ChangeTime code, so the caller
 * handles it like a time change.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.view.daygraph.DayGraphSettings.ValueType;
import fensano.library.utilities.BaseActivity;

public class DayGraphChangeTypeActivity extends BaseNursingActivity
{
	public static void start(BaseActivity activity)
	{
		Intent intent = new Intent(activity, DayGraphChangeTypeActivity.class);
		activity.startActivityForRequest(intent, ActivityRequestCode.ChangeTime);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_daygraph_change_type);

		ValueType oldType = DayGraphSettings.getInstance().getType();
		setupRadioButton(R.id.RadioButtonValue, ValueType.DayValue, oldType);
		setupRadioButton(R.id.RadioButtonAverage, ValueType.HourAverage, oldType);
	}

	/**
	 * The checked state is set before the listener is attached, so preselecting the current type
	 * does not save and close the dialog.
	 */
	private void setupRadioButton(int buttonId, final ValueType type, ValueType oldType)
	{
		RadioButton button = (RadioButton) findViewById(buttonId);
		button.setChecked(type == oldType);
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked)
			{
				if (checked)
				{
					DayGraphSettings.getInstance().setType(type);
					finish();
				}
			}
		});
	}

	@Override
	public boolean isDialog()
	{
		return true;
	}
}
