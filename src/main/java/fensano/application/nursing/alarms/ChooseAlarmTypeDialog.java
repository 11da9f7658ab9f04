/*
 * Shows a dialog-styled list of alarm types and opens the alarm editor for the type the user taps.
 * start passes the profile id as an extra; onCreate reads it back and gives it to an
 * AlarmTypeAdapter, which maps each position to an alarm type and event type id. Whatever result
 * the editor returns, this chooser then closes.
 */
package fensano.application.nursing.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class ChooseAlarmTypeDialog extends BaseActivity {
	
	public static void start(BaseActivity activity, long profileId, ActivityRequestCode requestCode) {
		Intent intent = new Intent(activity, ChooseAlarmTypeDialog.class);
		intent.putExtra("ProfileId", profileId);
		activity.startActivityForRequest(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_add_alarm);
		
		// Falls back to -1 when the extra is missing. The editor does not build a new alarm
		// without a profile id.
		final long profileId = getIntent().getLongExtra("ProfileId", -1);
		final AlarmTypeAdapter adapter = new AlarmTypeAdapter(profileId);
		
		final ListView grid = (ListView)findViewById(R.id.AlarmList);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The profile id captured in onCreate goes along so that the new alarm belongs to
				// the same profile.
				EditAlarmDialog.startWithType(ChooseAlarmTypeDialog.this, adapter.getAlarmType(position), adapter.getEventTypeId(position), profileId, ActivityRequestCode.AddTodo);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Close this chooser once the alarm editor returns
		finish();
	}
	
	@Override
	public boolean isDialog() {
		return true;
	}
}
