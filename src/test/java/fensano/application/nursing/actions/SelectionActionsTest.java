/*
 * Exercises the selection bar of the food day page during a nursing session. DayAppState.startOn
 * opens the page. nursed records a left or right nursing entry whose start is moved back a given
 * number of minutes. select taps a row's icon, and action checks how many icons the bar shows
 * before clicking one by index. Results are checked both on the list adapter and in the food
 * databases of the active profile. Every tap is followed by host.settle, so the page has reacted
 * before the next step.
 */
package fensano.application.nursing.actions;

import static fensano.application.nursing.activities.ActivityRequestCode.EditLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.edit.ChangeTextAttributeActivity;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.database.FoodCompositeDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.dialog.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The selection bar of a day page: rows selected by their icon, then merged, split, commented and
 * deleted through its action icons.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionActionsTest {

    private static long profile() {
        return Navigator.getInstance().getActiveProfileId();
    }

    private static ListView list(DayPageFood page) {
        return (ListView) page.findViewById(R.id.Main_EntryListView);
    }

    /** Taps the icon of a list row (of its child when detailChild >= 0, once the row is tapped open). */
    private static void select(AppHost host, DayPageFood page, int position, int detailChild) {
        // The row view is built fresh from the adapter instead of being taken from the ListView's
        // children, so the test does not depend on the list having been laid out.
        View row = list(page).getAdapter().getView(position, null, list(page));
        if (detailChild >= 0) {
            ViewGroup details = (ViewGroup) row.findViewById(R.id.DetailView);
            // Tapping the outer view opens a grouped row. Its details must be visible before the
            // child at detailChild is used, so 0 picks the first entry inside a merged meal.
            row.findViewById(R.id.OuterView).performClick();
            assertEquals(View.VISIBLE, details.getVisibility());
            row = details.getChildAt(detailChild);
        }
        row.findViewById(R.id.Icon).performClick();
        host.settle();
    }

    /** The action icons of the selection bar, from the left. */
    private static void action(AppHost host, DayPageFood page, int index, int count) {
        ViewGroup bar = (ViewGroup) page.findViewById(R.id.SelectionButtonLayout);
        assertEquals(View.VISIBLE, page.findViewById(R.id.MenuLayoutSelected).getVisibility());
        // The same index means a different action when the bar has 2, 3 or 4 icons, so the count
        // fixes which set is shown. The comments at the call sites list each set.
        assertEquals(count, bar.getChildCount());
        bar.getChildAt(index).performClick();
        host.settle();
    }

    private static void nursed(AppHost host, int startButton, EntryKind kind, int minutesAgo) {
        host.click(startButton);
        // Called while the feeding runs, this moves its start back by minutesAgo. The first test
        // puts its feedings 90 and 20 minutes back and relies on them forming two groups.
        DayAppState.startedMinutesAgo(Category.Food, kind, EditLeft, minutesAgo);
        host.click(R.id.Food_StopButton);
    }

    private static int groups() {
        // Counts the groups stored in FoodCompositeDatabase for the active profile, regardless of
        // what the list shows.
        return FoodCompositeDatabase.getInstance().getGroups(profile()).size();
    }

    @Test
    public void twoMealsMergedAndSplitAgain() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        DayPageFood page = (DayPageFood) host.top();
        nursed(host, R.id.Food_StartLeftButton, EntryKind.Nursing_Left, 90);
        nursed(host, R.id.Food_StartRightButton, EntryKind.Nursing_Right, 20);
        assertEquals(2, groups());

        select(host, page, 0, -1);
        select(host, page, 1, -1);
        // With two rows selected, the bar offers merge and delete, and index 0 merges them.
        action(host, page, 0, 2); // merge, delete
        assertEquals(1, groups());
        assertEquals(1, list(page).getAdapter().getCount());
        // The merged row is a CompositeEntry that holds both feedings as children.
        assertEquals(2, ((CompositeEntry) list(page).getAdapter().getItem(0)).getChildren().size());

        // Selecting the first child inside the merged row gives four icons. Split at index 0
        // brings back two groups and two rows.
        select(host, page, 0, 0);
        action(host, page, 0, 4); // split, edit, comment, delete
        assertEquals(2, groups());
        assertEquals(2, list(page).getAdapter().getCount());
    }

    @Test
    public void commentAddedToTheSelectedMeal() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        DayPageFood page = (DayPageFood) host.top();
        nursed(host, R.id.Food_StartLeftButton, EntryKind.Nursing_Left, 15);

        select(host, page, 0, -1);
        // Index 1 of three icons is comment.
        action(host, page, 1, 3); // edit, comment, delete
        // comments on meals are part of the feeding feature: the app's trial opens it
        assertTrue(host.started().toString(), host.top() instanceof UpgradeActivity);
        // Closing the upgrade screen returns to the page, and the second attempt then reaches the
        // comment editor.
        host.click(R.id.Button_Upgrade_Close);
        // coming back to the page starts with no selection
        assertEquals(View.GONE, page.findViewById(R.id.MenuLayoutSelected).getVisibility());
        select(host, page, 0, -1);
        action(host, page, 1, 3);
        assertTrue(host.started().toString(), host.top() instanceof ChangeTextAttributeActivity);
        ((EditText) host.top().findViewById(R.id.ValueView)).setText("sleepy");
        host.click(R.id.Button_OK);

        assertTrue(host.top() == page);
        // The comment is stored under the key of the profile's first food entry, which is the only
        // entry here.
        long key = FoodEntryDatabase.getInstance().listEntries(profile()).get(0).getKey();
        assertEquals("sleepy", FoodCompositeDatabase.getInstance().getComments(key).get(0).getName());
    }

    @Test
    public void entriesAreDeletedOnlyAfterConfirming() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Nursing);
        DayPageFood page = (DayPageFood) host.top();
        nursed(host, R.id.Food_StartLeftButton, EntryKind.Nursing_Left, 15);

        select(host, page, 0, -1);
        // Index 2 of three icons is delete, which first asks for confirmation in a dialog.
        action(host, page, 2, 3);
        assertTrue(host.started().toString(), host.top() instanceof CustomAlertDialog);
        // Choosing negative keeps the entry. The row has to be selected again, because returning
        // to the page clears the selection.
        host.click(R.id.Button_Negative);
        assertTrue(host.top() == page);
        assertEquals(1, FoodEntryDatabase.getInstance().listEntries(profile()).size());

        select(host, page, 0, -1);
        action(host, page, 2, 3);
        host.click(R.id.Button_Positive);
        assertTrue(host.top() == page);
        assertEquals(0, FoodEntryDatabase.getInstance().listEntries(profile()).size());
        // After the delete, the selection bar is hidden again.
        assertEquals(View.GONE, page.findViewById(R.id.MenuLayoutSelected).getVisibility());
    }
}
