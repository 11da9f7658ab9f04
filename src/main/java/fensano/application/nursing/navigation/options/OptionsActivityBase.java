/*
 * Builds the rows of an options screen and ties each checkbox to one boolean key in the shared
 * Settings2 store. addCheckBoxItem inflates a row, seeds the box from the stored value and
 * attaches a SettingChangeListener that writes back each change. Tapping the row toggles the box
 * through CheckBoxToggleListener. BackupCheckListener adds cascading checks, a backup reschedule
 * and a refresh of which backup boxes stay enabled.
 */
package fensano.application.nursing.navigation.options;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.icons.ThemeManager;

public abstract class OptionsActivityBase extends NursingSubActivity {

    /**
     * Reads the persisted flags, so the key must be written before this is called. With
     * BackupDaily true only cb1 is enabled; with only BackupWeekly true cb1 and cb2 are; with
     * neither, all three are.
     */
    public static void updateBackupCheckBoxes(CheckBox cb1, CheckBox cb2, CheckBox cb3) {
        if (Settings2.getInstance().getBoolean("BackupDaily")) {
            cb1.setEnabled(true);
            cb2.setEnabled(false);
            cb3.setEnabled(false);
        }
        else if (Settings2.getInstance().getBoolean("BackupWeekly")) {
            cb1.setEnabled(true);
            cb2.setEnabled(true);
            cb3.setEnabled(false);
        }
        else {
            cb1.setEnabled(true);
            cb2.setEnabled(true);
            cb3.setEnabled(true);
        }
    }

    protected void addCheckBoxItem(ViewGroup parent, String key, boolean restartGUI, int idText) {
        View convertView = ThemeManager.getInstance().inflateLayout(R.layout.settings_item_checkbox, parent, false);
        parent.addView(convertView);

        CheckBox cb = (CheckBox)convertView.findViewById(R.id.Checkbox);
        // The stored value is applied before the listener is attached, so filling the row does not
        // write the setting back or log a change.
        cb.setChecked(Settings2.getInstance().getBoolean(key));
        cb.setOnCheckedChangeListener(new SettingChangeListener(key, restartGUI));

        TextView tv = (TextView)convertView.findViewById(R.id.TextView);
        tv.setText(idText);

        // A tap on the row goes through setChecked, so the same SettingChangeListener persists it.
        convertView.setOnClickListener(new CheckBoxToggleListener(cb));
    }

    protected void addPairItem(ViewGroup parent, int idText, String text, View.OnClickListener listener) {
        View convertView = ThemeManager.getInstance().inflateLayout(R.layout.settings_item_pair, parent, false);
        parent.addView(convertView);

        TextView tv = (TextView)convertView.findViewById(R.id.LabelView);
        tv.setText(idText);

        tv = (TextView)convertView.findViewById(R.id.ValueView);
        tv.setText(text);

        convertView.setOnClickListener(listener);
    }

    class CheckBoxToggleListener implements View.OnClickListener {
        private CheckBox cb = null;

        public CheckBoxToggleListener(CheckBox box) {
            cb = box;
        }

        @Override
        public void onClick(View view) {
            // A box disabled by updateBackupCheckBoxes cannot be toggled from its row either.
            if (cb.isEnabled()) {
                cb.setChecked(!cb.isChecked());
            }
        }
    }

    class SettingChangeListener implements CompoundButton.OnCheckedChangeListener {
        protected final String key;
        protected final boolean restartGUI;

        public SettingChangeListener(String key, boolean restartGUI) {
            this.key = key;
            this.restartGUI = restartGUI;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Logs under the Options tag, then persists; restartGUI is passed as the notify flag,
            // so when it is true each registered Refreshable gets updateLayout.
            AppLogger.reportErrorAndStore("Options", key + " to " + isChecked);
            Settings2.getInstance().setBoolean(key, isChecked, restartGUI);
        }
    }

    class BackupCheckListener extends SettingChangeListener {
        private final CheckBox cb1;
        private final CheckBox cb2;
        private final CheckBox cb3;

        public BackupCheckListener(String key, CheckBox cb1, CheckBox cb2, CheckBox cb3) {
            super(key, false);
            this.cb1 = cb1;
            this.cb2 = cb2;
            this.cb3 = cb3;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLogger.reportErrorAndStore("Options", key + " to " + isChecked);
            Settings2.getInstance().setBoolean(key, isChecked, false);

            // Checking BackupDaily also checks cb2 and cb3, and checking BackupWeekly checks cb3;
            // setChecked fires those boxes' own listeners when their state changes. Unchecking
            // never cascades.
            if (isChecked && key.equals("BackupDaily")) {
                cb2.setChecked(true);
                cb3.setChecked(true);
            }
            else if (isChecked && key.equals("BackupWeekly")) {
                cb3.setChecked(true);
            }

            // The reschedule runs after the write so it sees the new flag, and the enablement
            // refresh comes last because it reads the stored flags.
            CopyDatabaseService.scheduleBackups();
            updateBackupCheckBoxes(cb1, cb2, cb3);
        }
    }
}
