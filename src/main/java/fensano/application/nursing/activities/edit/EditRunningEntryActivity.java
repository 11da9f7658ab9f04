/*
 * A dialog that changes the start time of the entry currently running for the active profile, with
 * the entry kind passed in as an intent code. onCreate loads the start object for that kind's
 * category and closes at once if none exists. Pumping shows two time panels, one for the left
 * start and one for the right start; every other category shows one start time. Each time field
 * opens ChangeTimeActivity with EditLeft or EditRight as the request code, and onActivityResult
 * stores the picked time and rebinds. Save moves future times back to now and writes each one
 * through updateStartTime, passing the request code ordinal to say which side it is.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.data.PumpingEntry;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;

import java.util.Date;

/**
 * Allows the user to edit a running entry, e.g. the currently active breastfeeding activity.
 */
public class EditRunningEntryActivity extends BaseNursingActivity {

	/**
	 * Created only for the two nursing kinds, to hold the radio-group choice whose kind is sent on
	 * save.
	 */
	private Entry entry= null;
	private EntryKind entryType= null;
	/**
	 * For pumping this is the left start time; for other categories it is the single start time.
	 */
	private Date startDate= null;
	/**
	 * For pumping this is the right start time; other categories leave it null.
	 */
	private Date endDate= null;

	public static void start(final BaseActivity activity, final EntryKind type) {
		final Intent launchIntent= new Intent(activity, EditRunningEntryActivity.class);

		launchIntent.putExtra("EntryType", type.getCode());

		activity.startActivityForRequest(launchIntent, ActivityRequestCode.EditRunning);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_edit_entry);
		findViewById(R.id.TextTitleView).setBackgroundColor(ThemeColors.getInstance().getAccentColor());
		((TextView) findViewById(R.id.LabelComments)).setTextColor(ThemeColors.getInstance().getAccentColor());

		final TextView textView= (TextView) findViewById(R.id.TextTitleView);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.label_edit);

		// A missing extra falls back to the Undefined code.
		entryType= EntryKind.fromCode(getIntent().getIntExtra("EntryType", EntryKind.Undefined.getCode()));

		final StartObject item= DatabaseRegistry.getInstance().getEntryTable(entryType.getGroup())
			.getStartObject(Navigator.getInstance().getActiveProfileId());

		// With no running entry there is nothing to edit, so the dialog closes without binding any
		// views.
		if (item == null) {
			finish();
		} else {
			if (entryType.getGroup() == Category.Pumping) {
				// Either side may be null; bindDatePanel then hides that side's panel, and save
				// skips it.
				startDate= ((PumpingEntry) item).getLeftStart();
				endDate= ((PumpingEntry) item).getRightStart();
			} else {
				startDate= item.getDate();
			}

			updateDates();

			final View cancelButton= findViewById(R.id.Button_Cancel);
			cancelButton.setVisibility(View.VISIBLE);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					finish();
				}
			});

			findViewById(R.id.Button_Save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View arg0) {
					// The kind stays null unless a nursing entry was created in updateDates.
					EntryKind kind= null;

					if (entry != null) {
						kind= entry.getKind();
					}

					final Date now= new Date();

					// Example: if 10:30 is picked at 10:00, 10:00 is saved, so a running entry
					// never starts in the future.
					if (startDate != null && startDate.after(now)) {
						startDate= now;
					}

					if (endDate != null && endDate.after(now)) {
						endDate= now;
					}

					// Each pumping side is written separately with its own request code ordinal,
					// and a side with no date is not written.
					if (entryType.getGroup() == Category.Pumping) {
						if (startDate != null) {
							DatabaseRegistry.getInstance().getEntryTable(entryType.getGroup()).updateStartTime(startDate
								.getTime(), ActivityRequestCode.EditLeft.ordinal(), kind, Navigator.getInstance()
								.getActiveProfileId());
						}

						if (endDate != null) {
							DatabaseRegistry.getInstance().getEntryTable(entryType.getGroup()).updateStartTime(endDate
								.getTime(), ActivityRequestCode.EditRight.ordinal(), kind, Navigator.getInstance()
								.getActiveProfileId());
						}
					} else {
						DatabaseRegistry.getInstance().getEntryTable(entryType.getGroup()).updateStartTime(startDate
							.getTime(), ActivityRequestCode.EditLeft.ordinal(), kind, Navigator.getInstance()
							.getActiveProfileId());
					}

					finish();
				}
			});
		}
	}

	/**
	 * Rebinds every time view from the current fields; it runs once in onCreate and again after
	 * every result.
	 */
	private void updateDates() {
		if (entryType.getGroup() == Category.Pumping) {
			bindDatePanel(findViewById(R.id.DatePanel), startDate, R.string.label_date_left,
				ActivityRequestCode.EditLeft);
			bindDatePanel(findViewById(R.id.DatePanel2), endDate, R.string.label_date_right,
				ActivityRequestCode.EditRight);
		} else {
			final TextView timeEdit1= (TextView) findViewById(R.id.EditStartDate);
			timeEdit1.setText(DateHelper.getInstance().formatDateTime(startDate));
			timeEdit1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					ChangeTimeActivity.start(EditRunningEntryActivity.this, 0, startDate.getTime(), true, true,
						ActivityRequestCode.EditLeft);
				}
			});

			findViewById(R.id.EndDatePanel).setVisibility(View.GONE);
		}

		// Only nursing has an attribute for type
		if (entryType == EntryKind.Nursing_Left || entryType == EntryKind.Nursing_Right) {
			findViewById(R.id.LabelType).setVisibility(View.VISIBLE);
			findViewById(R.id.TypeGroup).setVisibility(View.VISIBLE);

			// Created once and then reused, so the type chosen in the radio group persists across
			// rebinds.
			if (entry == null) {
				// The dates on this entry are not used; only its kind is read when saving.
				entry= new BreastfeedingEntry(-1, 0, new Date(), new Date(), entryType, 0);
			}

			ViewUtils.bindTypeRadioGroup(this, entry, EntryKind.Nursing_Left, EntryKind.Nursing_Right);
		}
	}

	/**
	 * The click listener captures entryDate when the panel is bound, so a newly picked time
	 * reaches ChangeTimeActivity only after updateDates rebinds the panel.
	 */
	private void bindDatePanel(final View datePanel, final Date entryDate, final int headerId,
		final ActivityRequestCode requestCode) {
		if (entryDate != null) {
			datePanel.setVisibility(View.VISIBLE);

			final TextView label= (TextView) datePanel.findViewById(R.id.LabelStartDate);
			label.setText(headerId);

			final TextView timeEdit1= (TextView) datePanel.findViewById(R.id.EditStartDate);
			timeEdit1.setText(DateHelper.getInstance().formatDateTime(entryDate));
			timeEdit1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					ChangeTimeActivity.start(EditRunningEntryActivity.this, 0, entryDate.getTime(), true, true,
						requestCode);
				}
			});

			// Only the start time is edited, so the nested end-time panel is hidden.
			datePanel.findViewById(R.id.EndDatePanel).setVisibility(View.GONE);
		} else {
			datePanel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled dialog or a missing intent leaves the dates unchanged, but the views are
		// still rebound below.
		if (resultCode == ActivityResultCode.Ok_Pressed.ordinal() && data != null) {
			final long time= data.getLongExtra("Time", -1);
			// -1 is the default for a missing "Time" extra and means no time was returned.
			if (time == -1) {
				return;
			}

			if (requestCode == ActivityRequestCode.EditLeft.ordinal()) {
				startDate= new Date(time);
			} else if (requestCode == ActivityRequestCode.EditRight.ordinal()) {
				endDate= new Date(time);
			}
		}

		updateDates();
	}

	/**
	 * Reports this activity as a dialog.
	 */
	@Override
	public boolean isDialog() {
		return true;
	}
}
