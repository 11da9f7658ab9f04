/*
 * Drives the feeding page for the active profile. It wires the nursing-timer, feeding and
 * stop/pause buttons to the food database and the edit screens. It redraws the page whenever
 * handleEvent receives a change: each redraw reads the running start object and the latest
 * finished entry, then picks one of three layouts (running, paused or stopped). It also reapplies
 * button tints, refreshes the left/right sum labels and re-evaluates which feeding buttons the
 * NursingButtonStyle setting allows. setupViews must run first, because it creates the adapter and
 * list that handleEvent and updateSumLabels read, and it ends by calling handleEvent to draw the
 * initial state.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.edit.EditFoodActivity;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.data.LabeledValueEntry;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener.Change;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Date;

public class DayPageFood extends DayActivityBaseActivity {

    public DayPageFood() {
        super(Category.Food);
    }

    public DayPageFood(BaseActivity host) {
        super(host, Category.Food);
    }

    @Override
    public void setupViews() {
        // Only a standalone page inflates its controls and attaches its adapter to the list.
        // Otherwise the adapter is still created, because handleEvent and updateSumLabels read it,
        // but the list view's own adapter is left untouched.
        LinearLayout controlArea = (LinearLayout) host.findViewById(R.id.ControlArea);

        if (standalone) {
            ThemeManager.getInstance().inflateLayout(R.layout.page_day_food, controlArea, true);
        }

        listView = (ListView) host.findViewById(R.id.Main_EntryListView);
        adapter = new DayListAdapterFood(host, true);

        if (standalone) {
            listView.setAdapter(adapter);
        }

        // Both pairs of nursing buttons start a timer on tap. Only the stopped-layout pair also
        // opens the edit screen on long press, for a result with the Edit request code.
        bindTimerButton(R.id.Food_StartLeftButton, EntryKind.Nursing_Left, new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                EditFoodActivity.launchPauseForResult(host, EntryKind.Nursing_Left, EntryKind.CompositeFood,
                        Navigator.getInstance().getActiveProfileId(), ActivityRequestCode.Edit,
                        false);
                return true;
            }
        });
        bindTimerButton(R.id.Food_StartRightButton, EntryKind.Nursing_Right, new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                EditFoodActivity.launchPauseForResult(host, EntryKind.Nursing_Right, EntryKind.CompositeFood,
                        Navigator.getInstance().getActiveProfileId(), ActivityRequestCode.Edit,
                        false);
                return true;
            }
        });
        bindTimerButton(R.id.Food_StartLeftButtonPause, EntryKind.Nursing_Left, null);
        bindTimerButton(R.id.Food_StartRightButtonPause, EntryKind.Nursing_Right, null);

        // Add-feeding is bound twice: from the stopped layout with running false and from the
        // pause layout with running true. The flag is handed to the edit screen only when no
        // direct entry is made.
        bindFeedingButton(R.id.Food_Button_addFeeding, EntryKind.Feeding_Food, false);
        bindFeedingButton(R.id.Food_FeedingButtonPause, EntryKind.Feeding_Food, true);
        bindFeedingButton(R.id.Food_Mothermilk, EntryKind.Feeding_Mothermilk, false);
        bindFeedingButton(R.id.Food_Bottle, EntryKind.Feeding_Formula, false);
        bindFeedingButton(R.id.Food_Food, EntryKind.Feeding_Food, false);
        bindFeedingButton(R.id.Food_Water, EntryKind.Feeding_Water, false);

        // The two stop buttons pass false and the pause button passes true to the shared
        // base-class handler.
        bindClickListener(FoodEntryDatabase.getInstance(), R.id.Food_StopButton, false);
        bindClickListener(FoodEntryDatabase.getInstance(), R.id.Food_PauseButton, true);
        bindClickListener(FoodEntryDatabase.getInstance(), R.id.Food_StopButtonPause, false);

        // Button visibility from the style setting is set before the first handleEvent, so the
        // initial layout matches it; handleEvent re-applies it at its end.
        updateSpacer();

        hideAllActivityTexts();

        // Drawing with FoodEntryChanged makes the first pass switch layout visibility and fill the
        // sum labels, which some other event kinds skip.
        handleEvent(Change.FoodEntryChanged);
    }

    /**
     * Maps the NursingButtonStyle setting to the button layout. With StartPageFirst, the first
     * line is weighted for 2 slots and the second line and every feeding button are hidden. With
     * StartPageSecond, it uses 3 slots, shows the add-feeding button and hides the second line.
     * Any other value uses 3 slots, hides the generic add-feeding button and shows the second line
     * with the four typed feeding buttons.
     */
    private void updateSpacer() {
        Settings2 settings = Settings2.getInstance();
        int showAll = settings.getInt("NursingButtonStyle");
        if (showAll == Settings2.StartPageFirst) {
            LinearLayout spacer = (LinearLayout) host.findViewById(R.id.StoppedLayout_FirstLine);
            spacer.setWeightSum(2);
            host.findViewById(R.id.StoppedLayout_SecondLine).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Button_addFeeding).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Mothermilk).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Bottle).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Food).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Water).setVisibility(View.GONE);
        } else if (showAll == Settings2.StartPageSecond) {
            LinearLayout spacer = (LinearLayout) host.findViewById(R.id.StoppedLayout_FirstLine);
            spacer.setWeightSum(3);
            host.findViewById(R.id.StoppedLayout_SecondLine).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Button_addFeeding).setVisibility(View.VISIBLE);
            host.findViewById(R.id.Food_Mothermilk).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Bottle).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Food).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Water).setVisibility(View.GONE);
        } else {
            LinearLayout spacer = (LinearLayout) host.findViewById(R.id.StoppedLayout_FirstLine);
            spacer.setWeightSum(3);
            host.findViewById(R.id.StoppedLayout_SecondLine).setVisibility(View.VISIBLE);
            host.findViewById(R.id.Food_Button_addFeeding).setVisibility(View.GONE);
            host.findViewById(R.id.Food_Mothermilk).setVisibility(View.VISIBLE);
            host.findViewById(R.id.Food_Bottle).setVisibility(View.VISIBLE);
            host.findViewById(R.id.Food_Food).setVisibility(View.VISIBLE);
            host.findViewById(R.id.Food_Water).setVisibility(View.VISIBLE);
        }
    }

    /**
     * On tap, if the default-entry setting is on and the license enables the Feeding_Food kind, an
     * entry of this button's type is started directly in the database. Otherwise the edit screen
     * opens for that type with the running flag.
     */
    private void bindFeedingButton(int id, final EntryKind type, final boolean running) {
        View b = host.findViewById(id);

        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings2.getInstance().getBoolean(Settings2.KeyFeedingDefaultEntry)
                        && LicenseManager.getInstance().isEntryEnabled(EntryKind.Feeding_Food)) {
                    FoodEntryDatabase.getInstance().startEntry(Navigator.getInstance().getActiveProfileId(), type);
                } else {
                    EditFoodActivity.launchPause(host, type, EntryKind.CompositeFood, Navigator.getInstance().getActiveProfileId(), running);
                }
            }
        });
    }

    @Override
    protected void handleEvent(Change event) {
        // Layout visibility is switched only for entry or profile changes. Other events, such as
        // UpdateTime, leave the current layout alone.
        boolean refreshVisibility = event == Change.FoodEntryChanged || event == Change.ProfileUpdated;

        LabeledValueEntry running = FoodEntryDatabase.getInstance().findStartObject(Navigator.getInstance().getActiveProfileId());
        Entry last = FoodEntryDatabase.getInstance().getLatestEnd(Navigator.getInstance().getActiveProfileId());

        // A value of -1 means no nursing button gets a sum title. It stays -1 while a timer runs,
        // so updateSumLabels then only reloads the adapter.
        int idLeft = -1;
        int idRight = -1;

        // Running and not paused shows the live timer. Paused shows the pause layout with the last
        // entry open for edit. Null shows the stopped layout with the last finished entry. The
        // nursing buttons of whichever layout is visible receive the sum titles.
        if (running != null && !running.isPaused()) {
            if (refreshVisibility) {
                setVisibilities(R.id.RunningLayout, R.id.StoppedLayout, R.id.PauseLayout,
                        View.VISIBLE, View.GONE, View.GONE);
            }

            onDataLoaded(running);
        } else if (running != null && running.isPaused()) {
            if (refreshVisibility) {
                setVisibilities(R.id.RunningLayout, R.id.StoppedLayout, R.id.PauseLayout,
                        View.GONE, View.GONE, View.VISIBLE);
            }

            showEntryForEdit(last);

            idLeft = R.id.Food_StartLeftButtonPause;
            idRight = R.id.Food_StartRightButtonPause;
        } else if (running == null) {
            if (refreshVisibility) {
                setVisibilities(R.id.RunningLayout, R.id.StoppedLayout, R.id.PauseLayout,
                        View.GONE, View.VISIBLE, View.GONE);
            }

            showEntry(last);

            idLeft = R.id.Food_StartLeftButton;
            idRight = R.id.Food_StartRightButton;
        }

        // Tints are reapplied on every event, for the buttons of all three layouts, whichever one
        // is visible.
        ViewUtils.applyTypeTint(host, R.id.Food_Button_addFeeding, EntryKind.Feeding_Food);
        ViewUtils.applyTypeTint(host, R.id.Food_StartLeftButton, EntryKind.Nursing_Left);
        ViewUtils.applyTypeTint(host, R.id.Food_StartRightButton, EntryKind.Nursing_Right);
        ViewUtils.applyTypeTint(host, R.id.Food_Mothermilk, EntryKind.Feeding_Mothermilk);
        ViewUtils.applyTypeTint(host, R.id.Food_Water, EntryKind.Feeding_Water);
        ViewUtils.applyTypeTint(host, R.id.Food_Food, EntryKind.Feeding_Food);
        ViewUtils.applyTypeTint(host, R.id.Food_Bottle, EntryKind.Feeding_Formula);
        ViewUtils.applyTypeTint(host, R.id.Food_FeedingButtonPause, EntryKind.Feeding_Food);
        ViewUtils.applyTypeTint(host, R.id.Food_StartLeftButtonPause, EntryKind.Nursing_Left);
        ViewUtils.applyTypeTint(host, R.id.Food_StartRightButtonPause, EntryKind.Nursing_Right);
        ViewUtils.applyTypeTint(host, R.id.Food_StopButtonPause, EntryKind.Undefined);
        ViewUtils.applyTypeTint(host, R.id.Food_StopButton, EntryKind.Undefined);
        ViewUtils.applyTypeTint(host, R.id.Food_PauseButton, EntryKind.Undefined);

        if (event == Change.FoodEntryChanged || event == Change.ProfileUpdated || event == Change.UpdateTime) {
            updateSumLabels(last, idLeft, idRight);
        }
        // When the adapter reports it is out of range, an UpdateTime notice goes to the observers.
        // Excluding UpdateTime events here keeps an UpdateTime from triggering another one from
        // this page.
        if (event != Change.UpdateTime && adapter.isOutOfRange()) {
            repository.notifyObservers(Change.UpdateTime);
        }

        // Re-run on each event so a changed button-style setting takes effect without rebuilding
        // the page.
        updateSpacer();
    }

    /**
     * Reloads the adapter first so its left and right durations are current, then writes them as
     * titles onto the given nursing buttons. The value -1.0 sits where the pumping page passes a
     * volume. show[0] and show[1] come from TextFormatter and govern the left and right titles.
     */
    private void updateSumLabels(Entry last, int idLeft, int idRight) {
        adapter.reload();
        boolean show[] = TextFormatter.computeSideFlags();

        if (idLeft > 0 && idRight > 0) {
            DayListAdapterFood a = (DayListAdapterFood) adapter;
            TextFormatter.setViewTitle(host, R.string.label_left, a.getLeftDuration(), -1.0, idLeft, show[0]);
            TextFormatter.setViewTitle(host, R.string.label_right, a.getRightDuration(), -1.0, idRight, show[1]);
        }
    }

    /**
     * A tap records a start at the current time for this side. With StopSleepingIfNursing on, the
     * sleeping database's stop action runs first for the active profile, before the nursing start.
     */
    private void bindTimerButton(int id, final EntryKind type, View.OnLongClickListener listener) {
        TextView timerButton = (TextView) host.findViewById(id);
        timerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Settings2.getInstance().getBoolean("StopSleepingIfNursing")) {
                    SleepingDatabase.getInstance().stopPressed(Navigator.getInstance().getActiveProfileId());
                }

                Date now = new Date();
                FoodEntryDatabase.getInstance().startPressed(now, type, Navigator.getInstance().getActiveProfileId());
            }
        });
        if (listener != null) {
            timerButton.setOnLongClickListener(listener);
        }
    }

    /**
     * Routes a running object to onEntryChanged for the first list row, index 0.
     */
    @Override
    public void onDataLoaded(StartObject data) {
        onEntryChanged(adapter, data, 0);
    }

    /**
     * myData is not used here. The base class draws the left/right duration label for the given
     * row.
     */
    @Override
    public void onEntryChanged(DayListAdapterBase myAdapter, StartObject myData, int xmlId) {
        showDurationLabel(myAdapter,
                resources.getString(R.string.label_left),
                resources.getString(R.string.label_right),
                xmlId);
    }

}
