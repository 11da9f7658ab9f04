package fensano.application.nursing.alarms;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.application.nursing.activities.edit.ValueSelectionActivity;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryType;
import fensano.application.nursing.model.Record;
import fensano.application.nursing.navigation.options.ChangeDurationActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.icons.ButtonBackgrounds;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EditAlarmDialog extends BaseActivity {
	
	/**
	 * Set in onCreate; if it is still null there, the dialog closes before any handler can use it.
	 */
	private Record alarm = null;
	/**
	 * Defaults to 60. It is replaced by the stored position of an interval alarm and by the result
	 * of the duration picker, and it is saved as the position when the frequency is Interval.
	 */
	private int intervalMinutes = 60;
	
	/**
	 * Opens the editor for a new alarm. The type travels as its code and is decoded in onCreate.
	 */
	public static void startWithType(BaseActivity activity, EntryType type, long eventTypeId, long profileRef, ActivityRequestCode requestCode) {
		if(type.isEvent() && !LicenseManager.getInstance().isEntryEnabled(EntryKind.Event)) {
			UpgradeActivity.startUpgrade(activity, EntryKind.Event);
			return;
		}
		Intent intent = new Intent(activity.getApplicationContext(), EditAlarmDialog.class);
		intent.putExtra("AlarmType", type.getCode());
		intent.putExtra("EventTypeId", eventTypeId);
		intent.putExtra("ProfileRef", profileRef);
		activity.startActivityForRequest(intent, requestCode);
	}
	
	/**
	 * Looks up the alarm only for the licence check. If the lookup returns null, the editor still
	 * starts, and it closes itself when its own lookup also finds nothing.
	 */
	public static void startForAlarm(BaseActivity activity, long alarmId, ActivityRequestCode requestCode) {
		Record alarm = TodoAlarmManager.getInstance().getAlarmById(alarmId);
		if(alarm != null && alarm.getType().isEvent() && !LicenseManager.getInstance().isEntryEnabled(EntryKind.Event)) {
			UpgradeActivity.startUpgrade(activity, EntryKind.Event);
			return;
		}
		Intent intent = new Intent(activity.getApplicationContext(), EditAlarmDialog.class);
		intent.putExtra("AlarmId", alarmId);
		activity.startActivityForRequest(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_alarm);
		
		Intent intent = getIntent();
		final long alarmId = intent.getLongExtra("AlarmId", -1);
		// An id of -1 means a new alarm. A missing type extra defaults to Event_Daily.
		if(alarmId == -1) {
			EntryType type = EntryType.fromCode(intent.getIntExtra("AlarmType", EntryType.Event_Daily.getCode()));
			long eventType = intent.getLongExtra("EventTypeId", -1);
			long profileId = intent.getLongExtra("ProfileRef", -1);
			// Without a profile id no record is built, so the null check below finishes the
			// dialog.
			if(profileId != -1) {
				// A new record starts at a fixed default time of day; only the time part is shown
				// and edited.
				alarm = new Record(-1, DateHelper.getInstance().parseImportDate("01.01.1970 08:00:00"), type, -1, eventType, profileId, null);
			}
		} else {
			alarm = TodoAlarmManager.getInstance().getAlarmById(alarmId);
		}
		if(alarm == null) {
			AppLogger.logMessageFor(this, "alarm in null!");
			finish();
			return;
		}
		
		final TextView startTime = (TextView) findViewById(R.id.StartTime);
		startTime.setText(DateHelper.getInstance().formatTime(alarm.getDate()));
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeTimeActivity.start(EditAlarmDialog.this, 0, alarm.getDate().getTime(), true, false, ActivityRequestCode.EditDate);
			}
		});
		
		Spinner dayOfWeekSelector = (Spinner)findViewById(R.id.DayOfWeek);
		List<String> daysOfWeeks = new ArrayList<String>(); 
		daysOfWeeks.add(getResources().getString(R.string.label_monday));
		daysOfWeeks.add(getResources().getString(R.string.label_tuesday));
		daysOfWeeks.add(getResources().getString(R.string.label_wednesday));
		daysOfWeeks.add(getResources().getString(R.string.label_thursday));
		daysOfWeeks.add(getResources().getString(R.string.label_friday));
		daysOfWeeks.add(getResources().getString(R.string.label_saturday));
		daysOfWeeks.add(getResources().getString(R.string.label_sunday));
        ArrayAdapter<String> dataAdapterDaysOfWeek = new ArrayAdapter<String>(dayOfWeekSelector.getContext(), R.layout.item_text, daysOfWeeks);
        dataAdapterDaysOfWeek.setDropDownViewResource(R.layout.item_text);
        dayOfWeekSelector.setAdapter(dataAdapterDaysOfWeek);
        // Spinner indexes are zero-based. For weekly alarms index 0 is Monday, following the order
        // of the list above.
        if(alarm.getType().isWeekly() && alarm.getPosition() > -1) {
        	dayOfWeekSelector.setSelection(alarm.getPosition());
        }
        
		Spinner dayOfMonthSelector = (Spinner)findViewById(R.id.DayOfMonth);
		List<String> daysOfMonths = new ArrayList<String>();
		// Builds the labels "1" to "31", so the stored monthly position is the day minus one; for
		// example, position 14 selects "15".
		for(int i = 1; i < 32; i++) {
			daysOfMonths.add(i+"");
		}
        ArrayAdapter<String> dataAdapterDaysOfMonth = new ArrayAdapter<String>(dayOfMonthSelector.getContext(), R.layout.item_text, daysOfMonths);
        dataAdapterDaysOfMonth.setDropDownViewResource(R.layout.item_text);
        dayOfMonthSelector.setAdapter(dataAdapterDaysOfMonth);
        if(alarm.getType().isMonthly() && alarm.getPosition() > -1) {
        	dayOfMonthSelector.setSelection(alarm.getPosition());
        }
        
		final TextView interval = (TextView) findViewById(R.id.Interval);
		final TextView daily = (TextView) findViewById(R.id.Daily);
		final TextView weekly = (TextView) findViewById(R.id.Weekly);
		final TextView monthly = (TextView) findViewById(R.id.Monthly);
		
		// For interval alarms the stored position holds the interval in minutes.
		if(alarm.getType().isInterval() && alarm.getPosition() != -1) {
			intervalMinutes  = alarm.getPosition();
		}
		// Called for every type, so the duration button always gets its label and click handler.
		showInterval(intervalMinutes);
		
		// Only event alarms offer weekly and monthly frequencies.
		if(alarm.getType().isEvent()) {
			weekly.setVisibility(View.VISIBLE);
			monthly.setVisibility(View.VISIBLE);
		} else {
			weekly.setVisibility(View.GONE);
			monthly.setVisibility(View.GONE);
		}
		
		ButtonBackgrounds.setDefaultButtonBackground(interval);
		interval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectIntervalType();
			}
		});
		ButtonBackgrounds.setDefaultButtonBackground(daily);
		daily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDailyType();
			}
		});
		ButtonBackgrounds.setDefaultButtonBackground(weekly);
		weekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectWeeklyType();
			}
		});
		ButtonBackgrounds.setDefaultButtonBackground(monthly);
		monthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMonthlyType();
			}
		});
		
		View cancelBtn = findViewById(R.id.Button_Cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView addBtn = (TextView) findViewById(R.id.Button_Add);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An Unknown type closes the dialog without saving and without setting a result
				// code.
				if(alarm.getType() == EntryType.Unknown) {
					finish();
					return;
				}
				// The saved position depends on the current frequency: the spinner index for
				// monthly or weekly, the minutes for interval, and 0 for daily. For example, a
				// 90-minute interval saves 90.
				int position = 0;
				if (alarm.getType().isMonthly()) {
					Spinner box = (Spinner)findViewById(R.id.DayOfMonth);
					position = box.getSelectedItemPosition();
				} else if (alarm.getType().isWeekly()) {
					Spinner box = (Spinner)findViewById(R.id.DayOfWeek);
					position = box.getSelectedItemPosition(); 
				} else if (alarm.getType().isInterval()) {
					position = intervalMinutes;
				}
				// alarmId stays -1 for a new alarm and is passed to saveAlarm unchanged.
				TodoAlarmManager.getInstance().saveAlarm(alarmId, alarm.getType(), alarm.getDate(), position, alarm.getSourceId(), alarm.getParentId(), alarm.getCategory());
				
				EditAlarmDialog.this.setResultCode(ActivityResultCode.Ok_Pressed);
				EditAlarmDialog.this.finish();
			}
		});
		
		final TextView category = (TextView) findViewById(R.id.AlarmEntryType);
		ButtonBackgrounds.setDefaultButtonBackground(category);
		// The available categories depend on the type's group. With none, the selector and its
		// label are hidden and a combined reminder hint is shown instead.
		final List<EntryType.Category> categories = EntryType.Category.getCategoriesFor(alarm.getType().getGroup());
		if(categories.isEmpty()) {
			category.setVisibility(View.GONE);
			findViewById(R.id.Text3).setVisibility(View.GONE);
			String hintforReminder = getResources().getString(R.string.label_reminder_2) + " " + getResources().getString(R.string.label_reminder_3);
			((TextView)findViewById(R.id.Text2)).setText(hintforReminder);
		} else {
			// A record without a category gets the first category offered, so the label and the
			// saved value are never null here.
			if(alarm.getCategory() == null) {
				alarm.setCategory(categories.get(0));
			}
			category.setText(EntryType.Category.getLabel(alarm.getCategory()));
			category.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen value comes back in onActivityResult under the
					// AlarmEntryTypeChanged request code.
					ValueSelectionActivity.start(EditAlarmDialog.this, 6, ActivityRequestCode.AlarmEntryTypeChanged);
				}
			});
		}
		
		// Applies the starting frequency. This runs after all views are wired because each select
		// method re-sets the type and toggles those layouts. A type matching none of the checks
		// leaves the layouts untouched.
		if(alarm.getType().isInterval()) {
			selectIntervalType();
		} else if(alarm.getType().isDaily()) {
			selectDailyType();
		} else if(alarm.getType().isWeekly()) {
			selectWeeklyType();
		} else if(alarm.getType().isMonthly()) {
			selectMonthlyType();
		}
	}

	/**
	 * Keeps the group of the current type and swaps only its frequency. The Add button later reads
	 * the position according to this new type.
	 */
	private void selectIntervalType() {
		alarm.setType(EntryType.fromGroupAndFrequency(alarm.getType().getGroup(), EntryType.Frequency.Interval));
		showLayoutFor(true, false, false, false);
	}
	
	private void selectDailyType() {
		alarm.setType(EntryType.fromGroupAndFrequency(alarm.getType().getGroup(), EntryType.Frequency.Daily));
		showLayoutFor(false, true, false, false);
	}

	private void selectWeeklyType() {
		alarm.setType(EntryType.fromGroupAndFrequency(alarm.getType().getGroup(), EntryType.Frequency.Weekly));
		showLayoutFor(false, false, true, false);
	}

	private void selectMonthlyType() {
		alarm.setType(EntryType.fromGroupAndFrequency(alarm.getType().getGroup(), EntryType.Frequency.Monthly));
		showLayoutFor(false, false, false, true);
	}
	
	/**
	 * Shows the pressed background on the selected frequency button and the default background on
	 * the others.
	 */
	private void setHighlighted(TextView target, boolean highlighted) {
		if(highlighted) {
			ButtonBackgrounds.setPressedButtonBackground(target);
		} else {
			ButtonBackgrounds.setDefaultButtonBackground(target);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The new time arrives as epoch milliseconds in the "Time" extra and is stored on the
		// record before the label is updated.
		if(requestCode == ActivityRequestCode.EditDate.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			Date current = new Date(data.getLongExtra("Time", 0));
			TextView startTime = (TextView) findViewById(R.id.StartTime);
			alarm.setTime(current);
			startTime.setText(DateHelper.getInstance().formatTime(current));
		}
		
		if(requestCode == ActivityRequestCode.AlarmEntryTypeChanged.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			// A missing "Value" extra maps to the Unknown category.
			EntryType.Category cat = EntryType.Category.fromCode(data.getIntExtra("Value", EntryType.Category.Unknown.getCode()));
			alarm.setCategory(cat);
			TextView title = (TextView) findViewById(R.id.AlarmEntryType);
			title.setText(EntryType.Category.getLabel(cat));
		}
		
		if(requestCode == ActivityRequestCode.IntervalChanged.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			// A missing "Minutes" extra keeps the previous interval.
			intervalMinutes = data.getIntExtra("Minutes", intervalMinutes);
			showInterval(intervalMinutes);
		}
		
		// Runs after every child result, including cancelled ones and request codes not handled
		// above.
		TodoAlarmManager.getInstance().rescheduleAllAlarms();
	}

	/**
	 * The callers set exactly one flag. The time row shows for daily, weekly and monthly but not
	 * for interval, and only the matching frequency button is highlighted.
	 */
	private void showLayoutFor(boolean interval, boolean daily, boolean weekly, boolean monthly) {
		View timeLayout = findViewById(R.id.TimeLayout);
		View weeklyLayout = findViewById(R.id.WeeklyLayout);
		View monthlyLayout = findViewById(R.id.MonthlyLayout);
		View intervalLayout = findViewById(R.id.IntervalLayout);
		
		final TextView daily_text_view = (TextView) findViewById(R.id.Daily);
		final TextView weekly_text_view = (TextView) findViewById(R.id.Weekly);
		final TextView monthly_text_view = (TextView) findViewById(R.id.Monthly);
		final TextView interval_text_view = (TextView) findViewById(R.id.Interval);
		
		((TextView)findViewById(R.id.LabelDayOfMonth)).setText("2131099762:");
		
		timeLayout.setVisibility((daily || weekly || monthly ? View.VISIBLE : View.GONE));
		setHighlighted(daily_text_view, daily);
		
		weeklyLayout.setVisibility(weekly ? View.VISIBLE : View.GONE);
		setHighlighted(weekly_text_view, weekly);

		monthlyLayout.setVisibility(monthly ? View.VISIBLE : View.GONE);
		setHighlighted(monthly_text_view, monthly);
		
		intervalLayout.setVisibility(interval ? View.VISIBLE : View.GONE);
		setHighlighted(interval_text_view, interval);
	}
	
	@Override
	public boolean isDialog() {
		return true;
	}

	/**
	 * For example, 90 minutes gives 1 hour and 30 minutes, so the label is "1" plus the hour
	 * label, a space, then "30" plus the minute label. 120 gives only the hour part, and 0 gives
	 * an empty label.
	 */
	private void showInterval(int minutes) {
		Resources resources = MyApplication.getAppContext().getResources();
	
		int hours = minutes / 60;
		int remainingMinutes = minutes - hours * 60;
		
		String totalTimeString = "";
		if(hours > 0) {
			totalTimeString = "" + hours + resources.getString(R.string.label_options_hour);
		}
		if(remainingMinutes > 0) {
			if(!totalTimeString.isEmpty()) {
				totalTimeString += " ";
			}
			totalTimeString += remainingMinutes + resources.getString(R.string.label_options_min);
		} 
		
		final TextView button = (TextView) findViewById(R.id.MinHourButton);
		ButtonBackgrounds.setDefaultButtonBackground(button);
		// The listener is registered again on each call and reads the intervalMinutes field when
		// clicked, so the picker opens with the current value.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeDurationActivity.start(EditAlarmDialog.this, intervalMinutes, ActivityRequestCode.IntervalChanged);
			}
		});
		
		button.setText(totalTimeString);
	}
}
