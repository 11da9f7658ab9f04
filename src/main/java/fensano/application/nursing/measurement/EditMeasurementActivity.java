/*
 * Lets the user create or edit one measurement entry (date, weight, length, head) for the active
 * profile. setupLayout builds a blank entry or loads an existing one, may open the value editor
 * for one type right away, and wires the OK button. bindViews redraws the date and value rows from
 * the in-memory entry. Every sub-screen (date picker, value editors, delete confirmation) reports
 * back through onActivityResult, which updates the entry and rebinds the views. Nothing is written
 * to the database until OK passes the future-time check, except deletion, which happens at once.
 */
package fensano.application.nursing.measurement;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.activities.edit.ChangeTimeActivity;
import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.database.MeasurementRecord;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Date;

public class EditMeasurementActivity extends NursingSubActivity {
    /**
     * The entry being edited, held in memory. It is set in setupLayout and changed by the row
     * buttons and onActivityResult until OK saves it.
     */
    private MeasurementEntry entry = null;

    /**
     * Opens the editor for entry id mid; a negative mid opens it in add mode. type is a
     * MeasurementType value whose editor opens immediately, and None opens none. The result comes
     * back under request code rq.
     */
    public static void start(long mid, int type, BaseActivity a, ActivityRequestCode rq) {
        Intent edit = new Intent(a, EditMeasurementActivity.class);

        edit.putExtra("EntryId", mid);
        edit.putExtra("EntryType", EntryKind.Measurement.ordinal());
        edit.putExtra("MeasurementType", type);

        a.startActivityForRequest(edit, rq);

    }

    @Override
    protected void setupLayout(FrameLayout contentFrame, TextView title) {
        ThemeManager.getInstance().inflateLayout(R.layout.page_edit_measurement, contentFrame, true);

        // The -1 default makes a missing extra count as a new entry.
        long measurementId = getIntent().getLongExtra("EntryId", -1);

        // A new entry gets id -1, the active profile, a date at the start of today, and no weight,
        // length or head yet.
        if (measurementId < 0) {
            title.setText(R.string.label_add);
            Date startOfDay = DateHelper.getInstance().startOfDay(new Date());
            entry = new MeasurementEntry(-1, Navigator.getInstance().getActiveProfileId(), startOfDay, null, null, null);
        } else {
            title.setText(R.string.label_edit);
            entry = MeasurementDatabase.getInstance().getMeasurement(measurementId);

            // Only existing entries get a delete action. The confirmation result returns to
            // onActivityResult under ActivityRequestCode.Delete.
            addActionBarButton(R.drawable.ic_action_discard_dark, new OnClickListener() {
                @Override
                public void onClick(View v) {

                    CustomAlertDialog.show(EditMeasurementActivity.this, getResources().getString(R.string.label_delete), getResources().getString(R.string.label_delete_text),
                            ActivityRequestCode.Delete, false, true, true);
                }
            });
        }

        // Any int that matches no MeasurementType gives None, so no editor is opened.
        final MeasurementType type = MeasurementType.fromValue(getIntent().getIntExtra("MeasurementType", MeasurementType.None.getValue()));

        // Jumps straight into the value editor for the requested type, passing a missing value as
        // 0. Pumping matches no branch here, so it opens nothing.
        if (type != MeasurementType.None) {
            Double value = entry.getValue(type);

            if (type == MeasurementType.Weight) {
                ChangeWeightActivity.launch(this, value == null ? 0 : value, dialogFor(type));
            } else if (type == MeasurementType.Length) {
                // Length and head values pass through the MeasurementUnits normalize*Value helpers
                // before they reach the editor, while weight is passed unchanged.
                ChangeLengthActivity.launch(this, labelFor(type, false, true), value == null ? 0 : MeasurementUnits.getInstance().normalizeLengthValue(value).doubleValue(), dialogFor(type));
            } else if (type == MeasurementType.Head) {
                ChangeLengthActivity.launch(this, labelFor(type, false, true), value == null ? 0 : MeasurementUnits.getInstance().normalizeHeadValue(value).doubleValue(), dialogFor(type));
            }

        }

        findViewById(R.id.Button_OK).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                long nowTime = new Date().getTime();

                // Rejects an entry whose start time is later than the current clock reading in
                // milliseconds. The dialog uses request code Undefined, so its result matches no
                // branch in onActivityResult.
                if (entry.getStartTime().getTime() > nowTime) {
                    CustomAlertDialog.show(EditMeasurementActivity.this, R.string.label_error, R.string.label_error_time_future,
                            ActivityRequestCode.Undefined, true, false, false);
                } else {
                    long profileId = Navigator.getInstance().getActiveProfileId();

                    // The record takes the currently active profile id, not one read from the
                    // entry. It keeps the entry id, so -1 still marks a new row.
                    MeasurementRecord measurement = new MeasurementRecord(entry.getId(), profileId, entry.getMeasurementDate(), entry.getWeight(), entry.getLength(), entry.getHead());

                    MeasurementDatabase.getInstance().saveEntry(measurement, true);
                    EditMeasurementActivity.this.finish();
                }

            }
        });

        // Must run after entry is set above, because every row reads from it.
        bindViews();
    }

    /**
     * Redraws the date and the three value rows from entry and attaches their click listeners
     * again. It is called after every change, so the screen always matches the in-memory entry.
     */
    public void bindViews() {
        TextView startDateButton = (TextView) findViewById(R.id.EditStartDate);

        startDateButton.setText(DateHelper.getInstance().formatDate(entry.getMeasurementDate()));
        startDateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the entry's current start time and answers under EditDate,
                // which onActivityResult handles.
                ChangeTimeActivity.start(EditMeasurementActivity.this, 0,
                        entry.getStartTime().getTime(), false, true, ActivityRequestCode.EditDate);
            }
        });

        bindMeasurementRow(MeasurementType.Weight, R.id.EditWeight, R.id.DeleteWeight);
        bindMeasurementRow(MeasurementType.Length, R.id.EditLength, R.id.DeleteLength);
        bindMeasurementRow(MeasurementType.Head, R.id.EditHead, R.id.DeleteHead);


        findViewById(R.id.EditWeight).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Double value = entry.getValue(MeasurementType.Weight);
                ChangeWeightActivity.launch(EditMeasurementActivity.this, value == null ? 0 : value, dialogFor(MeasurementType.Weight));
            }
        });

        findViewById(R.id.EditLength).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Double value = entry.getValue(MeasurementType.Length);
                // A null value becomes 0 before normalization, so an empty row opens the editor at
                // 0.
                ChangeLengthActivity.launch(EditMeasurementActivity.this, labelFor(MeasurementType.Length, false, true), MeasurementUnits.getInstance().normalizeLengthValue(Double.valueOf(value == null ? 0 : value)).doubleValue(), dialogFor(MeasurementType.Length));
            }
        });

        findViewById(R.id.EditHead).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Double value = entry.getValue(MeasurementType.Head);
                ChangeLengthActivity.launch(EditMeasurementActivity.this, labelFor(MeasurementType.Head, false, true), MeasurementUnits.getInstance().normalizeHeadValue(Double.valueOf(value == null ? 0 : value)).doubleValue(), dialogFor(MeasurementType.Head));
            }
        });


    }

    /**
     * Fills one value row with the formatted value of the given type and sets up that row's clear
     * button.
     */
    private void bindMeasurementRow(final MeasurementType type, int row, int removeButton) {
        TextView textView = (TextView) findViewById(row);
        textView.setText(MeasurementUnits.getInstance().formatMeasurement(entry.getValue(type), type));

        View remove = findViewById(removeButton);

        // A new entry (id below 0) has no clear buttons. For a saved entry, the button sets that
        // value to null in memory only, and the change is written when OK is pressed.
        if (entry.getId() < 0) {
            remove.setVisibility(View.GONE);

        } else {
            ButtonBackgrounds.setFlatButtonBackground(remove);
            remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    entry.setValue(type, null);
                    bindViews();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Date picker confirmed: the time in the "Time" extra replaces the entry date, or 0 if the
        // extra is missing.
        if ((requestCode == ActivityRequestCode.EditDate.ordinal()) && (resultCode == ActivityResultCode.Ok_Pressed.ordinal())) {
            long newTime = data.getLongExtra("Time", 0);
            entry.setDate(new Date(newTime));
        } else if ((requestCode == ActivityRequestCode.Delete.ordinal()) && (resultCode == ActivityResultCode.Positive_Pressed.ordinal())) {
            MeasurementDatabase.getInstance().removeEntry(entry.getId(), EntryKind.Measurement);
            finish();
        } else if (((requestCode == ActivityRequestCode.ChangeWeight.ordinal())
                || (requestCode == ActivityRequestCode.ChangeLength.ordinal())
                || (requestCode == ActivityRequestCode.ChangeHead.ordinal()))
                && (resultCode == ActivityResultCode.Ok_Pressed.ordinal())) {

            // All three value editors return their number in "Value". Weight is stored as it
            // comes, while length and head pass through normalizeLength and normalizeHead first.
            double value = data.getDoubleExtra("Value", 0);

            if (requestCode == ActivityRequestCode.ChangeWeight.ordinal()) {
                entry.setWeight(value);
            } else if (requestCode == ActivityRequestCode.ChangeLength.ordinal()) {
                entry.setLength(MeasurementUnits.getInstance().normalizeLength(value));
            } else if (requestCode == ActivityRequestCode.ChangeHead.ordinal()) {
                entry.setHead(MeasurementUnits.getInstance().normalizeHead(value));
            }

        }

        // Runs for every result, including cancelled ones, so the rows always show the current
        // entry.
        bindViews();
    }

    /**
     * Maps a measurement type to the request code its value editor answers with. None and Pumping
     * give Undefined, which onActivityResult ignores.
     */
    ActivityRequestCode dialogFor(MeasurementType type) {
        ActivityRequestCode dialog = ActivityRequestCode.Undefined;

        if (type == MeasurementType.Weight) {
            dialog = ActivityRequestCode.ChangeWeight;
        } else if (type == MeasurementType.Length) {
            dialog = ActivityRequestCode.ChangeLength;
        } else if (type == MeasurementType.Head) {
            dialog = ActivityRequestCode.ChangeHead;
        }

        return dialog;
    }

    /**
     * Builds the editor title for a type. short_ changes only the head label, and unit adds the
     * unit in parentheses for length and head but never for weight. For example, Length with unit
     * true and metric lengths gives the height label, then " (", then the centimetre label, then
     * ")".
     */
    String labelFor(MeasurementType type, boolean short_, boolean unit) {
        Resources resources = getResources();
        String str = "";
        if (type == MeasurementType.Weight) {
            str = resources.getString(R.string.label_weight);
        } else if (type == MeasurementType.Length) {
            str = resources.getString(R.string.label_height);
            if (unit) {
                str += " (" + unitLabel(MeasurementType.Length) + ")";
            }
        } else if (type == MeasurementType.Head) {
            str = resources.getString(short_ ? R.string.label_head_short : R.string.label_head);
            if (unit) {
                str += " (" + unitLabel(MeasurementType.Head) + ")";
            }
        }
        return str;
    }

    /**
     * Picks the centimetre label when that type's own metric setting is on, checked separately for
     * head and length. Any other case, Weight included, gets the inch label.
     */
    private String unitLabel(MeasurementType type) {
        boolean units = (type == MeasurementType.Head && MeasurementUnits.getInstance().isHeadMetric()) || (type == MeasurementType.Length && MeasurementUnits.getInstance().isLengthMetric());
        return units ? getResources().getString(R.string.label_length_cm) : getResources().getString(R.string.label_length_in);
    }

}
