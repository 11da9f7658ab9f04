/*
 * Dialog listing the value types from the last calculation, each with a checkbox;
 * DayGraphVisibilityAdapter writes each toggle straight to the settings' filter registry.
 */
package fensano.application.nursing.view.daygraph;

import android.os.Bundle;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.BaseNursingActivity;

public class DayGraphChangeVisibilityActivity extends BaseNursingActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.value_selection);
		ListView listView = (ListView) findViewById(R.id.ListView);
		DayGraphVisibilityAdapter adapter = new DayGraphVisibilityAdapter(DayGraphSettings.getInstance().getFilter());
		listView.setAdapter(adapter);
		// The adapter starts empty, and rows appear only after reload.
		adapter.reload();
	}

	@Override
	public boolean isDialog()
	{
		return true;
	}
}
