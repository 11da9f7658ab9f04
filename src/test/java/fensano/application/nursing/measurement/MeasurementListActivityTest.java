/*
 * Drives the measurement list screen through its add buttons, value dialogs and the measurement
 * editor, then checks what the list shows and what the database stores. openList starts a nursing
 * session, starts a trial licence and navigates to the list. The add helper then clicks a button,
 * fills the dialog's fields in order, confirms the dialog and confirms the editor it leads to. One
 * test mixes unit settings and checks both the displayed text and the stored grams and
 * centimetres; the other stores four measurements directly and expects the add button to open the
 * upgrade screen.
 */
package fensano.application.nursing.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeMeasurementActivity;
import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.database.MeasurementRecord;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.application.nursing.navigation.options.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The measurement list as the app opens it (Navigator), with its add buttons, the editor and the
 * value dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementListActivityTest {

    private static AppHost openList() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        // Starts the trial before the list opens; the second test relies on this when it stores
        // measurements beyond what the trial allows.
        LicenseManager.getInstance().startTrial();
        Navigator.getInstance().start(host.top(), ViewType.Measurement_List, SessionType.Measurement);
        host.settle();
        // If navigation lands anywhere else, the test fails and shows the list of started intents.
        assertTrue(host.started().toString(), host.top() instanceof MeasurementListActivity);
        return host;
    }

    /** Presses an add button, types into the value dialog it opens, and saves both. */
    private static void add(AppHost host, int button, int[] fields, String... values) {
        host.click(button);
        // Fields and values pair up by index, so for the weight dialog the first value goes into
        // ValueView1 (pounds) and the second into ValueView2 (ounces).
        for (int i = 0; i < values.length; i++) {
            ((EditText) host.top().findViewById(fields[i])).setText(values[i]);
        }
        // The first OK closes the value dialog and must land in EditMeasurementActivity; the
        // second OK saves there and returns to the list.
        host.click(R.id.Button_OK);
        assertTrue(host.top() instanceof EditMeasurementActivity);
        host.click(R.id.Button_OK);
    }

    @Test
    public void addedMeasurementsAreListedInTheUsersUnits() throws Exception {
        AppHost host = openList();
        // Weight and head use imperial units and length uses metric, so the three entries cover
        // both display paths.
        Settings2.getInstance().setInt("WeightUnit", Settings2.UnitImperial, true);
        Settings2.getInstance().setInt("LengthUnit", Settings2.UnitMetric, true);
        Settings2.getInstance().setInt("HeadUnit", Settings2.UnitImperial, true);

        add(host, R.id.ButtonWeight, new int[]{R.id.ValueView1, R.id.ValueView2}, "7", "12");
        add(host, R.id.ButtonLength, new int[]{R.id.ValueView}, "52.5");
        add(host, R.id.ButtonHead, new int[]{R.id.ValueView}, "14");

        assertTrue(host.top() instanceof MeasurementListActivity);
        ListView listView = (ListView) host.top().findViewById(R.id.Main_EntryListView);
        // Each add creates its own entry, so the list has three rows.
        assertEquals(3, listView.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            // Only the visible views of each row are collected, because each row here holds just
            // one of the three values.
            for (int id : new int[]{R.id.WeightView, R.id.LengthView, R.id.HeadView}) {
                TextView view = (TextView) row.findViewById(id);
                if (view.getVisibility() == View.VISIBLE) {
                    shown.add(view.getText().toString());
                }
            }
        }
        String lb = host.top().getString(R.string.label_weight_lb), oz = host.top().getString(R.string.label_oz);
        assertTrue(shown.toString(), shown.contains("7 " + lb + " 12 " + oz));
        assertTrue(shown.toString(), shown.contains("52.5 " + host.top().getString(R.string.label_length_cm)));
        assertTrue(shown.toString(), shown.contains("14 " + host.top().getString(R.string.label_length_in)));
        // stored in grams and cm
        double weight = 0, length = 0, head = 0;
        // Scans all entries of the active profile and keeps the last non-null weight, length and
        // head found.
        for (Entry e : MeasurementDatabase.getInstance().listEntries(Navigator.getInstance().getActiveProfileId())) {
            MeasurementEntry m = (MeasurementEntry) e;
            if (m.getWeight() != null) weight = m.getWeight();
            if (m.getLength() != null) length = m.getLength();
            if (m.getHead() != null) head = m.getHead();
        }
        // 7 lb 12 oz is 7*16+12 = 124 oz, which at 28.35 g per oz is 3515.4 g. The 52.5 cm length
        // is stored unchanged, and 14 in at 2.54 cm per inch is 35.56 cm.
        assertEquals(124 * 28.35, weight, 0.01);
        assertEquals(52.5, length, 0.001);
        assertEquals(14 * 2.54, head, 0.001);
    }

    @Test
    public void pastTheTrialLimitTheAddButtonsLeadToTheUpgradeScreen() throws Exception {
        AppHost host = openList();
        long profile = Navigator.getInstance().getActiveProfileId();
        // Saves four weights, 3000.0 to 3003.0, straight to the database without going through the
        // screens, so the next add click meets the trial limit.
        for (int i = 0; i < 4; i++) {
            MeasurementDatabase.getInstance().saveEntry(new MeasurementRecord(-1, profile, new Date(), 3000.0 + i, null, null), true);
        }

        host.click(R.id.ButtonHead);

        // The head button then opens UpgradeMeasurementActivity instead of a value dialog.
        assertTrue(host.started().toString(), host.top() instanceof UpgradeMeasurementActivity);
    }
}
