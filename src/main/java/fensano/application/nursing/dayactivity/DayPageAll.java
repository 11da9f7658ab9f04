package fensano.application.nursing.dayactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryListener.Change;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Day page for SessionType.All: the combined list of DayEntryAdapter under the control panels of
 * the nursing, sleeping and pumping pages, which are embedded on this page's views. Key_All_Vertical
 * stacks the panels; otherwise they sit side by side.
 */
public class DayPageAll extends DayActivityBaseActivity {
    private DayEntryAdapter allAdapter = null;
    private final List<DayActivityBaseActivity> pages = new ArrayList<DayActivityBaseActivity>();

    public DayPageAll() {
        // No single table: the sync state is handed to the embedded pages instead.
        super(Category.Undefined);
    }

    @Override
    public void setupViews() {
        LinearLayout controlArea = (LinearLayout) host.findViewById(R.id.ControlArea);
        boolean vertical = Settings2.getInstance().getBoolean("Key_All_Vertical");
        controlArea.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        // Panels of sessions that are not shown stay hidden, as their entries are left out of the list.
        int[] layouts = {R.layout.page_day_food, R.layout.page_day_sleeping, R.layout.page_day_pumping};
        String[] shown = {"ShowNursing", "ShowSleeping", "ShowPumping"};
        for (int i = 0; i < layouts.length; i++) {
            View panel = ThemeManager.getInstance().inflateLayout(layouts[i], controlArea, false);
            if (!vertical)
                panel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (!Settings2.getInstance().getBoolean(shown[i]))
                panel.setVisibility(View.GONE);
            controlArea.addView(panel);
        }

        listView = (ListView) host.findViewById(R.id.Main_EntryListView);
        allAdapter = new DayEntryAdapter(host);
        adapter = allAdapter;
        listView.setAdapter(adapter);

        // The embedded pages show their running time in this list's row of their category.
        pages.add(new DayPageFood(this) {
            @Override
            public void onDataLoaded(StartObject data) {
                showRunning(this, data, Category.Food);
            }
        });
        pages.add(new DayPageSleeping(this) {
            @Override
            public void onDataLoaded(StartObject data) {
                showRunning(this, data, Category.Sleeping);
            }
        });
        pages.add(new DayPagePumping(this) {
            @Override
            public void onDataLoaded(StartObject data) {
                showRunning(this, data, Category.Pumping);
            }
        });
        int[] texts = {R.id.LastActivityText2, R.id.LastActivityText3, R.id.LastActivityText4};
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setLastActivityTextId(texts[i]);
            pages.get(i).setupViews();
        }
        hideActivityText(R.id.LastActivityText);
    }

    private void showRunning(DayActivityBaseActivity page, StartObject data, Category category) {
        int row = allAdapter.getTypeIndex(category);
        if (row >= 0)
            page.onEntryChanged(allAdapter, data, row);
    }

    @Override
    protected void handleEvent(Change action) {
        // The list is reloaded first, so the embedded pages find their running rows.
        allAdapter.reload();
        for (DayActivityBaseActivity page : pages)
            page.handleEvent(action);
    }

    @Override
    public void onSyncStateChanged(boolean isSyncing) {
        for (DayActivityBaseActivity page : pages)
            page.onSyncStateChanged(isSyncing);
    }

    @Override
    public void onDataLoaded(StartObject data) {
    }

    @Override
    public void onEntryChanged(DayListAdapterBase adapter, StartObject entry, int tag) {
    }
}
