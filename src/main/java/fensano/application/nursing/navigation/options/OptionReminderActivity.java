/*
 * Lists the reminder alarms of one profile and lets the user add new ones. Setup picks the active
 * profile and hides the profile switcher when fewer than two profiles exist; otherwise the button
 * cycles through the profiles and each switch rebuilds the list. The add button opens
 * ChooseAlarmTypeDialog for the selected profile with the AddTodo request code, and a result with
 * that code rebuilds the list so that new alarms appear.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.alarms.AlarmListAdapter;
import fensano.application.nursing.alarms.ChooseAlarmTypeDialog;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.model.EntryRecord;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;

public class OptionReminderActivity extends OptionsActivityBase {
	public static void launch(BaseActivity activity) {
		// Uses plain startActivity, so unlike the other options pages no request code goes back to
		// the caller.
		activity.startActivity(new Intent(activity, OptionReminderActivity.class));
	}

	private SqlDatabase profiles;
	private EntryRecord selectedProfile;

	/**
	 * The database is fetched at construction, before setupLayout reads profiles from it.
	 */
	public OptionReminderActivity() {
		profiles = DatabaseRegistry.getInstance().getSqlDatabase();
	}

	@Override
	protected void setupLayout(FrameLayout parent, TextView headline) {
		addInflatedView(parent, headline, R.layout.page_option_reminder, R.string.label_options_reminder);

		selectedProfile = profiles.getProfile(Navigator.getInstance().getActiveProfileId());
		if (DatabaseRegistry.getInstance().getSqlDatabase().countProfiles() < 2) {
			findViewById(R.id.ProfilePanel).setVisibility(View.GONE);
		} else {
			View profileButton = findViewById(R.id.ProfileButton);
			ButtonBackgrounds.setDefaultButtonBackground(profileButton);
			profileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedProfile = profiles.getNextProfile(selectedProfile);
					refreshReminders();
				}
			});
		}

		// First fill of the list, for the active profile.
		refreshReminders();

		ImageView addButton = (ImageView) findViewById(R.id.AddAlarmButton);
		ColorIconFactory.setStateIcon(addButton, R.drawable.icon_plus_white, false, 28);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseAlarmTypeDialog.start(OptionReminderActivity.this, selectedProfile.getId(), ActivityRequestCode.AddTodo);
			}
		});
	}

	private void refreshReminders() {
		if (selectedProfile != null) {
			((TextView) findViewById(R.id.ProfileButton)).setText(selectedProfile.getLabel());

			final ListView listView = (ListView) findViewById(R.id.ReminderListView);
			final AlarmListAdapter adapter = new AlarmListAdapter(
					OptionReminderActivity.this,
					TodoAlarmManager.getInstance().getAlarmsForProfile(selectedProfile.getId()),
					-1L, selectedProfile.getId());

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.openItem(position);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.AddTodo.ordinal()) {
			refreshReminders();
		}
	}
}
