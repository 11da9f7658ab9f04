/*
 * Lists all measurement entries of the active profile and offers three buttons to add a weight,
 * length or head measurement. It reuses the day-page layout, hides that page's last-activity texts
 * and spacer, and fills its control area and list title with measurement layouts. The list adapter
 * listens to database and settings changes for the whole life of the activity, but to selection
 * changes only while the activity is resumed.
 */
package fensano.application.nursing.measurement;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ButtonBaseActivity;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

public class MeasurementListActivity extends ButtonBaseActivity {
    private MeasurementListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.hideViewsById(this, R.id.LastActivityText, R.id.LastActivityText2, R.id.LastActivityText3, R.id.LastActivityText4, R.id.Spacer);

        LinearLayout controlArea = (LinearLayout) findViewById(R.id.ControlArea);
        // Inflated without attaching so the buttons can be set up first; it is added to the
        // control area at the end of onCreate.
        View controlAreaView = ThemeManager.getInstance().inflateLayout(R.layout.page_measurement_list, controlArea, false);

        Resources resources = controlAreaView.getResources();

        View ButtonWeight = controlAreaView.findViewById(R.id.ButtonWeight);
        ViewUtils.applyButtonTint(ButtonWeight, resources, R.color.Color_Function_Button, false, false);
        ButtonWeight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddMeasurement(MeasurementType.Weight);
            }
        });

        View ButtonLength = controlAreaView.findViewById(R.id.ButtonLength);
        ViewUtils.applyButtonTint(ButtonLength, resources, R.color.Color_Function_Button, false, false);
        ButtonLength.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddMeasurement(MeasurementType.Length);
            }
        });

        View ButtonHead = controlAreaView.findViewById(R.id.ButtonHead);
        ViewUtils.applyButtonTint(ButtonHead, resources, R.color.Color_Function_Button, false, false);
        ButtonHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddMeasurement(MeasurementType.Head);
            }
        });

        LinearLayout listArea = (LinearLayout) findViewById(R.id.Main_ListViewTitle);

        // Fixes the title strip at 20 dp before the column titles are added to it.
        listArea.getLayoutParams().height = ViewUtils.dpToPx(20.0);
        listArea.addView(ThemeManager.getInstance().inflateLayout(R.layout.part_measurement_list_title, listArea, false));

        ListView entryListView = (ListView) findViewById(R.id.Main_EntryListView);
        adapter = new MeasurementListAdapter(this);
        entryListView.setAdapter(adapter);
        // These registrations last until onDestroy, which removes them in the same pair.
        DatabaseRegistry.getInstance().getSqlDatabase().addObserver(adapter);
        Settings2.getInstance().addListener(adapter);

        controlArea.addView(controlAreaView);
    }

    @Override
    protected void onDestroy() {
        DatabaseRegistry.getInstance().getSqlDatabase().removeObserver(adapter);
        Settings2.getInstance().removeListener(adapter);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The selection listener is held only while the screen is in the foreground. register in
        // onResume also clears any existing selection.
        adapter.unregister();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.register();
    }

    /**
     * If the measurement feature is available, opens the editor in add mode (id -1) with the
     * chosen type's value editor already open. Otherwise it shows the upgrade screen. The request
     * code is Undefined, and no result is acted on here.
     */
    private void startAddMeasurement(MeasurementType type) {
        if (LicenseManager.getInstance().isFeatureAvailable(Feature.Measurement)) {
            EditMeasurementActivity.start(-1, type.getValue(), this, ActivityRequestCode.Undefined);
        } else {
            UpgradeActivity.startUpgrade(this, EntryKind.Measurement);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_day;
    }
}
