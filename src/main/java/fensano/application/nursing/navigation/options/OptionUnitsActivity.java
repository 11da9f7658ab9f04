/*
 * Shows the current volume, weight, length and head units as rows. Tapping a row opens a value
 * picker; its OK result is stored as metric or imperial, and then the rows are rebuilt. The frame
 * saved in setupLayout lets populateUnits find the panel again on each refresh.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.edit.ValueSelectionActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.MeasurementUnits;

public class OptionUnitsActivity extends OptionsActivityBase {
    /**
     * Set in setupLayout and read by populateUnits, so populateUnits must not run before
     * setupLayout.
     */
    private FrameLayout frame = null;

    public static void start(BaseActivity parent) {
        Intent intent = new Intent(parent, OptionUnitsActivity.class);
        parent.startActivityForRequest(intent, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout frameLayout, TextView menuLayout) {
        frame = frameLayout;

        addInflatedView(frameLayout, menuLayout, R.layout.settings_panel, R.string.label_options_units);

        populateUnits();
    }

    private void populateUnits() {
        LinearLayout panel = (LinearLayout) frame.findViewById(R.id.PanelLayout);
        // Cleared so a refresh after a result replaces the rows instead of appending to them.
        panel.removeAllViews();
        //Items
        addUnitRow(panel, R.string.label_volume, MeasurementUnits.getInstance().getVolumeTitle(), 2, ActivityRequestCode.EditVolume);
        addUnitRow(panel, R.string.label_weight, MeasurementUnits.getInstance().getWeightTitle(), 4, ActivityRequestCode.EditWeight);
        addUnitRow(panel, R.string.label_length, MeasurementUnits.getInstance().getLengthTitle(), 3, ActivityRequestCode.EditLength);
        addUnitRow(panel, R.string.label_head, MeasurementUnits.getInstance().getHeadTitle(), 3, ActivityRequestCode.EditHead);
    }

    private void addUnitRow(LinearLayout panel, int titleId, String value, final int valueType, final ActivityRequestCode requestCode) {
        addPairItem(panel, titleId, value, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueSelectionActivity.start(OptionUnitsActivity.this, valueType, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing Intent changes nothing and leaves the rows as they are.
        if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()
                && data != null) {

            // A missing extra reads as 0, which saveUnit treats as metric.
            int unit = data.getIntExtra("Value", 0);

            if (requestCode == ActivityRequestCode.EditVolume.ordinal()) {
                saveUnit("VolumeUnit", unit);
            }
            if (requestCode == ActivityRequestCode.EditWeight.ordinal()) {
                saveUnit("WeightUnit", unit);
            }
            if (requestCode == ActivityRequestCode.EditLength.ordinal()) {
                saveUnit("LengthUnit", unit);
            }
            if (requestCode == ActivityRequestCode.EditHead.ordinal()) {
                saveUnit("HeadUnit", unit);
            }

            // Rebuilt so each row shows the title for the newly stored unit.
            populateUnits();
        }
    }

    private void saveUnit(String key, int unit) {
        int selected = Settings2.UnitMetric;
        // Only 1 means imperial; every other value, such as 0 or 2, stores UnitMetric. If the
        // weight picker returns 1, WeightUnit becomes UnitImperial and the log reads "Change
        // WeightUnit to US".
        if (unit == 1) {
            selected = Settings2.UnitImperial;
        }
        AppLogger.reportErrorAndStore("Unit", "Change " + key + " to " + (selected == Settings2.UnitMetric ? "Metric" : "US"));
        Settings2.getInstance().setInt(key, selected, true);
    }
}
