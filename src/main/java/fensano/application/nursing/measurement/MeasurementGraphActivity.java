/*
 * Shows a growth chart for the active profile with zoom buttons that change how many years the
 * graph spans. When the profile lacks what the chart needs, those controls give way to a no-data
 * notice and a profile-edit button. Between onResume and onStop it observes the database and
 * measurement-unit changes, and entry or profile changes reload the chart and refresh the
 * controls. Subclasses only supply the layout, which must contain the graph, zoom, NoData and
 * EditButton views looked up here.
 */
package fensano.application.nursing.measurement;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.activities.ButtonBaseActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.measurement.graph.MeasurementGraphView;
import fensano.application.nursing.navigation.EditProfileActivity;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;

public abstract class MeasurementGraphActivity extends ButtonBaseActivity implements EntryListener, Refreshable {
    @Override
    protected void onResume() {
        super.onResume();

        DatabaseRegistry.getInstance().getSqlDatabase().addObserver((EntryListener) this);
        MeasurementUnits.getInstance().setListener(this);

        // Forces a chart reload on every resume, so changes made while the screen was hidden show
        // up.
        onSessionChanged(Change.MeasurementEntryChanged);
    }

    @Override
    protected void onStop() {
        DatabaseRegistry.getInstance().getSqlDatabase().removeObserver((EntryListener) this);
        MeasurementUnits.getInstance().clearListener(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        final MeasurementGraphView graphView = (MeasurementGraphView) findViewById(R.id.MeasurementGraphView);
        final ImageView zoomIn = (ImageView) findViewById(R.id.ZoomIn);
        ColorIconFactory.setStateIconSimple(zoomIn, R.drawable.icon_plus_white);
        final ImageView zoomOut = (ImageView) findViewById(R.id.ZoomOut);
        ColorIconFactory.setStateIconSimple(zoomOut, R.drawable.icon_minus_white);

        // Starts disabled, but the updateZoomButtons call at the end of onStart sets both buttons
        // from the graph's current span.
        zoomOut.setEnabled(false);

        zoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooming in shows fewer years and zooming out shows more.
                graphView.decreaseYears();
                updateZoomButtons(zoomIn, zoomOut, graphView);
            }
        });

        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                graphView.increaseYears();
                updateZoomButtons(zoomIn, zoomOut, graphView);
            }
        });

        updateZoomButtons(zoomIn, zoomOut, graphView);
    }

    /**
     * At 5 years only zoom in is enabled, at 1 year only zoom out, and at any other span both are
     * enabled. It then refreshes the data views, which also reloads the chart for the active
     * profile.
     */
    private void updateZoomButtons(ImageView zoomIn, ImageView zoomOut, MeasurementGraphView graphView) {
        if (graphView.getNumberYears() == 5) {
            zoomIn.setEnabled(true);
            zoomOut.setEnabled(false);
        } else if (graphView.getNumberYears() == 1) {
            zoomIn.setEnabled(false);
            zoomOut.setEnabled(true);
        } else {
            zoomIn.setEnabled(true);
            zoomOut.setEnabled(true);
        }

        updateDataViews(zoomIn, zoomOut);
    }

    private void updateDataViews(View zoomIn, View zoomOut) {
        View noDataView = findViewById(R.id.NoData);
        EntryRecord profile = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(Navigator.getInstance().getActiveProfileId());

        // The chart needs a profile with a birth date and a gender value other than 2. Otherwise
        // the notice and edit button replace the zoom buttons.
        boolean hasCorrectData = !(profile == null || profile.getBirthDate() == null || profile.getGender() == 2);

        noDataView.setVisibility(hasCorrectData ? View.GONE : View.VISIBLE);

        zoomIn.setVisibility(hasCorrectData ? View.VISIBLE : View.GONE);
        zoomOut.setVisibility(hasCorrectData ? View.VISIBLE : View.GONE);

        View editButton = findViewById(R.id.EditButton);

        editButton.setVisibility(hasCorrectData ? View.GONE : View.VISIBLE);
        ButtonBackgrounds.setIconButtonBackground(editButton, R.attr.icon_action_edit, true);

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfileActivity.start(MeasurementGraphActivity.this, Navigator.getInstance().getActiveProfileId());
            }
        });

        MeasurementGraphView graphView = (MeasurementGraphView) findViewById(R.id.MeasurementGraphView);
        // Without a profile, nothing is loaded into the graph.
        if (profile != null) {
            graphView.loadChild(profile.getId(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Covers the return from the profile editor, so adding the missing profile data shows the
        // chart at once.
        updateDataViews(findViewById(R.id.ZoomIn), findViewById(R.id.ZoomOut));
    }

    @Override
    public void onSessionChanged(Change change) {
        super.onSessionChanged(change);

        if (change == Change.ProfileUpdated || change == Change.MeasurementEntryChanged) {
            MeasurementGraphView graphView = (MeasurementGraphView) findViewById(R.id.MeasurementGraphView);

            final ImageView zoomIn = (ImageView) findViewById(R.id.ZoomIn);
            final ImageView zoomOut = (ImageView) findViewById(R.id.ZoomOut);

            // Passes true only for measurement changes and false for profile updates.
            graphView.reloadCurrentChild(change == Change.MeasurementEntryChanged);

            updateZoomButtons(zoomIn, zoomOut, graphView);
        }
    }

    @Override
    public void updateLayout() {
        ((MeasurementGraphView) findViewById(R.id.MeasurementGraphView)).updateOptions();
    }

}
