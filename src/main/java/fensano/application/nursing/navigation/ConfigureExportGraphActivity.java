/*
 * Lets the user pick a profile, a session type and a day range for a graph export, then hands the
 * choice back to the caller as intent extras with Ok_Pressed. updateDates recomputes the allowed
 * range from the earliest and latest entry of the selected profile and categories and copies it
 * into dateRange, the placeholder entry that TimeListAdapter shows as start and end rows. Tapping
 * one of those rows opens ChangeTimeActivity, whose result may narrow but not widen the range.
 * export rejects a start after the end and otherwise returns start, end, session type, profile and
 * a single-file flag.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.TimedEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ButtonBackgrounds;

import java.util.Date;

public class ConfigureExportGraphActivity extends NursingSubActivity {

	/**
	 * A placeholder BreastfeedingEntry with id -1 that only holds the chosen start and end; it
	 * stays null until setupLayout builds it, which updateDates checks before copying into it.
	 */
	private TimedEntry dateRange = null;
	private TimeListAdapter adapter = null;
	/**
	 * startDate and endDate are the outer bounds found in the data; edited times in dateRange are
	 * clamped to them in onActivityResult.
	 */
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Selected session filter, All by default; it decides which categories updateDates searches.
	 */
	private SessionListener.SessionType sessionFilter = SessionListener.SessionType.All;
	private EntryRecord profile = null;
	private SqlDatabase profileManager = DatabaseRegistry.getInstance().getSqlDatabase();
	
	
	/**
	 * Opens this screen for a result under the caller's request code.
	 */
	public static void start(BaseActivity owner, ActivityRequestCode requestCode) {
		Intent intent = new Intent(owner, ConfigureExportGraphActivity.class);
		owner.startActivityForRequest(intent, requestCode);
	}
	
	
	@Override
	protected void setupLayout(FrameLayout content, TextView title) {

		addInflatedView(content, title, R.layout.page_export_graph, R.string.label_export_graph);
				
		// Starts from the active profile; the profile button below cycles through the others.
		profile = profileManager.getProfile(Navigator.getInstance().getActiveProfileId());
		
		// Runs before dateRange exists so startDate and endDate are set when the placeholder is
		// built; the adapter refresh branch is skipped on this call.
		updateDates();
		
		dateRange = new BreastfeedingEntry(-1L, profile.getId(), startDate, endDate, EntryKind.Undefined, -1L);
		adapter = new TimeListAdapter(this, dateRange, false);
		ListView dateList = (ListView)findViewById(R.id.DateListView);
		dateList.setAdapter(adapter);
		dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first two rows, start and end, are editable; the position goes to
				// ChangeTimeActivity and returns as the Type extra so onActivityResult knows which
				// end changed.
				if (position != 0 && position != 1) {
					return;
				}
				long time = 0;
				if (position == 0) {
					time = dateRange.getStartTime().getTime();
				} else if (position == 1) {
					time = dateRange.getEndTime().getTime();
				}
				ChangeTimeActivity.start(ConfigureExportGraphActivity.this, position, time, false, true, ActivityRequestCode.Edit);
			}
		});
		
		setupSessionButton(R.id.Button_nursing, SessionListener.SessionType.Nursing, R.string.label_breastfeeding);
		setupSessionButton(R.id.Button_pumping, SessionListener.SessionType.Pumping, R.string.label_pumping);
		setupSessionButton(R.id.Button_sleeping, SessionListener.SessionType.Sleeping, R.string.label_addon_sleeping);
		setupSessionButton(R.id.Button_event, SessionListener.SessionType.Event, R.string.label_addon_event);
		setupSessionButton(R.id.Button_all, SessionListener.SessionType.All, R.string.label_sum);
		// Highlights the default All button.
		updateSessionButtons();
		
		
		final TextView profileButton = (TextView)findViewById(R.id.ProfileButton);
		ButtonBackgrounds.setDefaultButtonBackground(profileButton);
		profileButton.setText(profile.getLabel());
		profileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching profile recomputes the bounds for the new profile with the current
				// filter, replacing any edited start and end.
				ConfigureExportGraphActivity.this.profile = ConfigureExportGraphActivity.this.profileManager.getNextProfile(ConfigureExportGraphActivity.this.profile);
				profileButton.setText(ConfigureExportGraphActivity.this.profile.getLabel());
				updateDates();
			}
		});
		
		// The profile step and button appear only when more than one profile exists.
		int visibility = (profileManager.countProfiles() > 1) ? View.VISIBLE : View.GONE;
		findViewById(R.id.LabelStep0).setVisibility(visibility);
		profileButton.setVisibility(visibility);
		
		// Steps are numbered from 1, so with one profile the hidden step 0 is skipped and the
		// labels read 1, 2, 3; with several profiles they read 1 to 4.
		int step = 1;
		if (visibility == View.VISIBLE) {
			((TextView)findViewById(R.id.LabelStep0)).setText("" + step++ + getResources().getString(R.string.label_export_step0));
		}
		((TextView)findViewById(R.id.LabelStep1)).setText("" + step++ + getResources().getString(R.string.label_export_step1));
		((TextView)findViewById(R.id.LabelStep2)).setText("" + step++ + getResources().getString(R.string.label_export_step2));
		((TextView)findViewById(R.id.LabelStep3)).setText("" + step++ + getResources().getString(R.string.label_export_step3));
		
		
		findViewById(R.id.Button_Export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				export();
			}
		});
	}
	
	
	private void updateDates() {
		
		Category[] categories;
		// All covers food, sleeping, pumping and event but not measurements; any filter other than
		// the four checked falls through to sleeping.
		if (sessionFilter == SessionListener.SessionType.All) {
			categories = new Category[]{Category.Food, Category.Sleeping, Category.Pumping, Category.Event};
		} else if (sessionFilter == SessionListener.SessionType.Nursing) {
			categories = new Category[]{Category.Food};
		} else if (sessionFilter == SessionListener.SessionType.Pumping) {
			categories = new Category[]{Category.Pumping};
		} else if (sessionFilter == SessionListener.SessionType.Event) {
			categories = new Category[]{Category.Event};
		} else { // Sleeping
			categories = new Category[]{Category.Sleeping};
		}
		
		Entry first = DatabaseRegistry.getInstance().getEntryRouter().findEarliest(profile.getId(), categories);
		Entry last  = DatabaseRegistry.getInstance().getEntryRouter().findLatest(profile.getId(), categories);
		// Both bounds come from entry start times cut to the start of their day, e.g. a first
		// entry at 14:30 gives midnight of that day; the end uses the latest entry's start, not
		// its end. With no entries both collapse to the current moment, not truncated.
		if (first != null && last != null) {
			startDate = DateHelper.getInstance().startOfDay(first.getStartTime());
			endDate = DateHelper.getInstance().startOfDay(last.getStartTime());
		} else {
			startDate = endDate = new Date();
		}
		// On calls after setup the new bounds overwrite any edited times in dateRange and the list
		// is redrawn.
		if (dateRange != null && adapter != null) {
			dateRange.setStartTime(startDate);
			dateRange.setEndTime(endDate);
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Each button keeps its own session type; a click updates the highlight and then recomputes
	 * the range, which discards earlier edits to start and end.
	 */
	private void setupSessionButton(int buttonId, final SessionListener.SessionType type, int stringId) {
		final TextView button = (TextView)findViewById(buttonId);
		button.setText(stringId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sessionFilter = type;
				updateSessionButtons();
				updateDates();
			}
		});
	}
	
	
	/**
	 * Exactly the button matching sessionFilter gets the pressed background; the others are reset.
	 */
	private void updateSessionButtons() {
		setSessionButtonSelected(R.id.Button_nursing, sessionFilter == SessionListener.SessionType.Nursing);
		setSessionButtonSelected(R.id.Button_pumping, sessionFilter == SessionListener.SessionType.Pumping);
		setSessionButtonSelected(R.id.Button_sleeping, sessionFilter == SessionListener.SessionType.Sleeping);
		setSessionButtonSelected(R.id.Button_event, sessionFilter == SessionListener.SessionType.Event);
		setSessionButtonSelected(R.id.Button_all, sessionFilter == SessionListener.SessionType.All);
	}
	
	
	private void setSessionButtonSelected(int buttonId, boolean selected) {
		TextView button = (TextView)findViewById(buttonId);
		if (selected) {
			ButtonBackgrounds.setPressedButtonBackground(button);
		} else {
			ButtonBackgrounds.setDefaultButtonBackground(button);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.Edit.ordinal()) {
			if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) { // Time change
				// A missing Time extra yields -1 and the result is ignored.
				long time = data.getLongExtra("Time", -1);
				if (time >= 0) {
					Date newTime = new Date(time);
					// Type is the row position sent from the item click: 0 edits the start, 1 the
					// end.
					int index = data.getIntExtra("Type", -1);
					if (index == 0) {
						// A start earlier than the first data day snaps back to startDate; a start
						// later than the end is accepted here and caught by export.
						if (newTime.before(startDate)) {
							newTime = startDate; // Cannot expand the boundaries                                                                                          
						}
						dateRange.setStartTime(newTime);
					} else if (index == 1) {
						// Likewise the end cannot pass the latest data day, e.g. picking a day
						// after endDate yields endDate.
						if (newTime.after(endDate)) {
							newTime = endDate; // Cannot expand the boundaries                                                                                          
						}
						dateRange.setEndTime(newTime);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	public void export() {
		// A start after the end shows an error dialog and keeps the screen open; equal days are
		// allowed.
		if (dateRange.getStartTime().getTime() > dateRange.getEndTime().getTime()) {
			CustomAlertDialog.showErrorResourceDialog(this, R.string.label_error_time_current_before);
		} else {
			boolean one = ((RadioButton)findViewById(R.id.radioButtonOneFile)).isChecked(); 
			
			Intent intent = new Intent();
			intent.putExtra("SingleFile", one);
			// Both times are sent cut to the start of their day as epoch milliseconds, and the
			// session type as its ordinal.
			intent.putExtra("StartTime", DateHelper.getInstance().startOfDay(dateRange.getStartTime()).getTime());
			intent.putExtra("EndTime", DateHelper.getInstance().startOfDay(dateRange.getEndTime()).getTime());
			intent.putExtra("SessionType", this.sessionFilter.ordinal());
			intent.putExtra("Profile", this.profile.getId());
			setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, intent);
			finish();
		}
	}
}
