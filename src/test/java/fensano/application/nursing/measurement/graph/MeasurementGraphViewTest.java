/*
 * Checks the measurement charts: a profile rewritten as a boy born 400 days ago gets a weight
 * chart with standard percentile curves that can be drawn, while the profile as first created gets
 * the NoData view and an edit button leading to the profile editor.
 */
package fensano.application.nursing.measurement.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.measurement.MeasurementGraphWeightActivity;
import fensano.application.nursing.measurement.standards.PercentileTable;
import fensano.application.nursing.navigation.EditProfileActivity;
import fensano.application.nursing.navigation.options.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeasurementGraphViewTest {

    @Test
    public void weightChartOfABoyUsesTheShippedWhoCurves() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // Sets metric weight, so that convertUnit yields kilograms for the 9.65 comparison below.
        Settings2.getInstance().setInt("WeightUnit", Settings2.UnitMetric, true);
        SqlDatabase db = DatabaseRegistry.getInstance().getSqlDatabase();
        long boy = Navigator.getInstance().getActiveProfileId();
        // Rewrites the active profile with the name Max and a birth time 400 days (400 × 86400000
        // ms) before now.
        db.saveProfile(boy, "Max", System.currentTimeMillis() - 400L * 86400000L, 0, 1, true, false);

        Navigator.getInstance().start(host.top(), ViewType.Measurement_Graph_Weight, SessionType.Measurement);
        host.settle();
        assertTrue(host.started().toString(), host.top() instanceof MeasurementGraphWeightActivity);

        MeasurementGraphView graph = (MeasurementGraphView) host.top().findViewById(R.id.MeasurementGraphView);
        // NoData must be hidden, which shows the profile has what the chart needs.
        assertEquals(View.GONE, host.top().findViewById(R.id.NoData).getVisibility());
        // 400 days old: completed years + 1
        assertEquals(2, graph.getNumberYears());
        // WHO weight-for-age, boys, day 365: M = 9.646 kg
        PercentileTable table = graph.createStandard(db.getProfile(boy));
        // The median curve at day 365, scaled by the correction factor and converted, must equal
        // 9.65 within 0.001, and the 97th percentile series must hold 1827 values.
        assertEquals(9.65, graph.convertUnit(table.percentile50.get(365) * graph.getCorrectionFactor()), 0.001);
        assertEquals(1827, table.percentile97.size());

        // Lays the view out at 1080×1400 and draws it into a bitmap of the same size; the test
        // only requires that drawing throws nothing.
        graph.layout(0, 0, 1080, 1400);
        graph.drawInto(new Canvas(Bitmap.createBitmap(1080, 1400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aProfileWithoutSexGetsNoChartButTheProfileEditor() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // the first profile is created with gender 2

        Navigator.getInstance().start(host.top(), ViewType.Measurement_Graph_Head, SessionType.Measurement);
        host.settle();

        // NoData is shown, and the ZoomIn control is hidden along with the chart.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.NoData).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.ZoomIn).getVisibility());
        // The edit button must open EditProfileActivity.
        host.click(R.id.EditButton);
        assertTrue(host.started().toString(), host.top() instanceof EditProfileActivity);
    }
}
