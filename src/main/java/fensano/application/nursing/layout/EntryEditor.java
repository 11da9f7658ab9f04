/*
 * Loads an entry's label, date and a three-way type choice into the supplied views, and writes
 * edits back to the shared SQL store. populate must run before save, because it creates the date
 * picker that save reads; save then reloads the entry so the editor holds the stored record.
 */
package fensano.application.nursing.layout;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.model.EntryRecord;

import java.util.Date;

/**
 * Binds an entry to the given edit views (name, date picker, type radio buttons) and saves the changes.
 */
public class EntryEditor {

    private final Activity activity;
    private final SqlDatabase store;
    private EntryRecord entry;
    private final LinearLayout container;
    private final EditText noteField;
    private final RadioButton firstRadio;
    private final RadioButton secondRadio;
    private DateTimePicker timePicker = null;

    public EntryEditor(Activity activity, EntryRecord entry, LinearLayout container,
                       EditText noteField, RadioButton firstRadio, RadioButton secondRadio) {
        this.activity = activity;
        this.store = DatabaseRegistry.getInstance().getSqlDatabase();
        this.entry = entry;
        this.container = container;
        this.noteField = noteField;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
    }

    /**
     * Builds the picker with the current date, then overwrites its time with the entry's birth
     * date before adding its view to the container.
     */
    public void populate() {
        timePicker = new DateTimePicker(new Date(), container.getContext(),
                activity.getResources(), false, true);
        timePicker.setTimeInMillis(entry.getBirthDate().getTime());
        container.addView(timePicker.getView());
        noteField.setText(entry.getLabel());
        firstRadio.setChecked(entry == null ? false : entry.getGender() == 0);
        secondRadio.setChecked(entry == null ? false : entry.getGender() == 1);
    }

    public void save() {
        // 2 is the value kept when neither radio is checked; the second button is tested first, so
        // it wins if both are checked.
        int type = 2;
        if (secondRadio.isChecked())
            type = 1;
        else if (firstRadio.isChecked())
            type = 0;
        store.saveProfile(entry.getId(), noteField.getText().toString(),
                timePicker.getTimeInMillis(), entry.getPosition(), type, false, true);
        // Re-reads the record so later saves use its stored id and position.
        entry = store.getProfile(entry.getId());
    }
}
