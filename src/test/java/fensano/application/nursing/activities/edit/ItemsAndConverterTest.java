/*
 * Checks the food item list and the converter against feeding entries written straight into
 * FoodEntryDatabase. Each test starts a nursing day page, stores a porridge feeding through
 * porridgeEaten, and opens an editor from the top BaseActivity. Rows are then found by name with
 * rowOf. Renaming an item must rename the stored feeding's details. Converting a volume-measured
 * food to formula must change that entry's kind once the confirm dialog is accepted. A checked
 * converter row must come back checked when its view is rebuilt.
 */
package fensano.application.nursing.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.FoodItem;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.dialog.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Food items and the converter, as the options' "units / items / comments" page opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsAndConverterTest {

    private static long profile() {
        return Navigator.getInstance().getActiveProfileId();
    }

    private static void porridgeEaten() {
        // Stores a feeding of 100 "g" of Porridge, from one hour ago until now, as Feeding_Food
        // for the active profile.
        FoodEntryDatabase.getInstance().saveFeedingByName(-1, profile(), new Date(System.currentTimeMillis() - 3600000L),
                new Date(), "Porridge", "g", 100, -1, EntryKind.Feeding_Food, true);
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items may be FoodItem objects or plain values, so a FoodItem is compared by
            // its name and anything else with equals. A missing name fails the test with an
            // AssertionError rather than returning -1.
            if (name.equals(item instanceof FoodItem ? ((FoodItem) item).getName() : item)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void foodItemRenamed() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        porridgeEaten();
        EditItemsActivity.start((BaseActivity) host.top());
        host.settle();

        ListView items = (ListView) host.top().findViewById(R.id.MainView);
        int row = rowOf(items, "Porridge");
        // The built row view is passed with the row as both position and id, reaching the list's
        // item click listener as a tap would.
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
        host.settle();
        assertTrue(host.started().toString(), host.top() instanceof EditItemActivity);
        ((EditText) host.top().findViewById(R.id.NameView)).setText("Oat porridge");
        host.click(R.id.Button_OK);

        assertTrue(host.top() instanceof EditItemsActivity);
        // The return value is ignored; rowOf throws if the renamed item is not listed in the same
        // ListView.
        rowOf(items, "Oat porridge");
        // Only one feeding is stored, so index 0 is the porridge entry, whose details must now
        // carry the new name.
        FeedingEntry feeding = (FeedingEntry) FoodEntryDatabase.getInstance().listEntries(profile()).get(0);
        assertEquals("Oat porridge", feeding.getDetails());
    }

    @Test
    public void conversionAppliedAfterConfirming() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        porridgeEaten();
        // only food measured by volume can become a drink
        FoodEntryDatabase.getInstance().saveFeedingByName(-1, profile(), new Date(System.currentTimeMillis() - 3600000L),
                new Date(), "Cow milk", MeasurementUnits.getInstance().getVolumeUnitLabel(), 100, -1, EntryKind.Feeding_Food, true);
        ConverterActivity.start((BaseActivity) host.top());
        host.settle();

        ListView names = (ListView) host.top().findViewById(R.id.MainView);
        // Two names are expected: porridge and cow milk, the only foods this test stores.
        assertEquals(2, names.getAdapter().getCount());
        View row = names.getAdapter().getView(rowOf(names, "Cow milk"), null, names);
        // Tapping the row's text view checks the row, as the last test also relies on.
        row.findViewById(R.id.TextView).performClick();
        host.click(R.id.ConvertFormula);
        // Converting first asks for confirmation; the stored kinds are checked only after
        // Button_Positive is pressed.
        assertTrue(host.started().toString(), host.top() instanceof CustomAlertDialog);
        host.click(R.id.Button_Positive);

        assertTrue(host.top() instanceof ConverterActivity);
        Set<EntryKind> kinds = new HashSet<EntryKind>();
        for (Entry e : FoodEntryDatabase.getInstance().listEntries(profile())) kinds.add(e.getKind());
        // Afterwards the kinds are formula (the converted milk) and food (the porridge). The list
        // drops to one name, so the converted item has left it.
        assertEquals(new HashSet<EntryKind>(Arrays.asList(EntryKind.Feeding_Formula, EntryKind.Feeding_Food)), kinds);
        assertEquals(1, names.getAdapter().getCount());
    }

    @Test
    public void checkedItemStaysCheckedWhenItsRowIsRebuilt() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        porridgeEaten();
        ConverterActivity.start((BaseActivity) host.top());
        host.settle();

        ListView names = (ListView) host.top().findViewById(R.id.MainView);
        int row = rowOf(names, "Porridge");
        names.getAdapter().getView(row, null, names).findViewById(R.id.TextView).performClick();
        // A second getView with no convertView builds a fresh row, so its checked state must come
        // from the adapter and not from the old view.
        View rebuilt = names.getAdapter().getView(row, null, names);
        assertTrue("rebuilt row checked", ((CheckBox) rebuilt.findViewById(R.id.Checkbox)).isChecked());
    }
}
