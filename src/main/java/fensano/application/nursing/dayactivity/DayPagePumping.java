/*
 * Drives the pumping page for the active profile. Start buttons begin a left, right or both-sides
 * session in the pumping database, and stop buttons open an amount dialog. handleEvent redraws the
 * page from the current start times and the latest finished entry. When nothing runs, every start
 * button is shown and the stops are hidden. While running, each side swaps its start button for
 * its stop button independently, and the both-button swaps only when both sides run. The first
 * list row shows each side's elapsed seconds and their total, and the start buttons carry day sums
 * of duration and volume from the adapter.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.edit.EditPumpingActivity;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradePumpingActivity;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.data.PumpingEntry;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener.Change;
import fensano.application.nursing.model.RunningEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.StatusDisplay;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Date;

public class DayPagePumping extends DayActivityBaseActivity {

    public DayPagePumping() {
        super(Category.Pumping);
    }

    public DayPagePumping(BaseActivity host) {
        super(host, Category.Pumping);
    }

    @Override
    public void setupViews() {
        // As on the food page, only a standalone page inflates its controls and attaches the
        // adapter. The adapter is created either way, because handleEvent reads it.
        LinearLayout controlArea = (LinearLayout) host.findViewById(R.id.ControlArea);

        if (standalone) {
            ThemeManager.getInstance().inflateLayout(R.layout.page_day_pumping, controlArea, true);
        }

        listView = (ListView) host.findViewById(R.id.Main_EntryListView);
        adapter = new DayListAdapterPumping(host, true);

        if (standalone) {
            listView.setAdapter(adapter);
        }

        // The left and right start buttons also open the edit screen on long press; the
        // both-button responds to tap only.
        bindPumpingButton(R.id.Pumping_StartLeftButton, EntryKind.Pumping_Left, true);
        bindPumpingButton(R.id.Pumping_StartRightButton, EntryKind.Pumping_Right, true);
        bindPumpingButton(R.id.Pumping_StartBothButton, EntryKind.Pumping_Both, false);

        // These are the stop buttons, whatever the method name says. Each gets its stop label and
        // opens the amount dialog for its side.
        bindStartButton(R.id.Pumping_StopLeftButton, EntryKind.Pumping_Left, R.string.label_pumping_stop_left);
        bindStartButton(R.id.Pumping_StopRightButton, EntryKind.Pumping_Right, R.string.label_pumping_stop_right);
        bindStartButton(R.id.Pumping_StopBothButton, EntryKind.Pumping_Both, R.string.label_pumping_stop_both);

        hideAllActivityTexts();

        // PumpingSumChanged makes the first pass reload sums through updatePumpingSums with
        // sumOnly true.
        handleEvent(Change.PumpingSumChanged);
    }

    @Override
    protected void handleEvent(Change event) {
        // A null start object selects the stopped state; any other value goes to
        // applyPumpingState.
        PumpingEntry running = PumpingDatabase.getInstance().getStartTimes(Navigator.getInstance().getActiveProfileId());
        Entry last = PumpingDatabase.getInstance().getLatestEnd(Navigator.getInstance().getActiveProfileId());

        if (running == null) {
            applyStoppedState(last, event, running);
        } else {
            applyPumpingState(last, event, running);
        }

        ViewUtils.applyTypeTint(host, R.id.Pumping_StartLeftButton, EntryKind.Pumping_Left);
        ViewUtils.applyTypeTint(host, R.id.Pumping_StartRightButton, EntryKind.Pumping_Right);
        ViewUtils.applyTypeTint(host, R.id.Pumping_StartBothButton, EntryKind.Pumping_Both);
        ViewUtils.applyTypeTint(host, R.id.Pumping_StopLeftButton, EntryKind.Undefined);
        ViewUtils.applyTypeTint(host, R.id.Pumping_StopRightButton, EntryKind.Undefined);
        ViewUtils.applyTypeTint(host, R.id.Pumping_StopBothButton, EntryKind.Undefined);

        // Sums are refreshed for the four listed events. Only PumpingSumChanged asks the adapter
        // for a sums-only reload.
        if (event == Change.PumpingEntryChanged || event == Change.PumpingSumChanged || event == Change.ProfileUpdated || event == Change.UpdateTime) {
            updatePumpingSums(last, event == Change.PumpingSumChanged);
        }
        // Same out-of-range handling as the food page: UpdateTime events are excluded so they do
        // not send another UpdateTime.
        if (event != Change.UpdateTime && adapter.isOutOfRange()) {
            repository.notifyObservers(Change.UpdateTime);
        }
    }

    /**
     * Per side, the stop button replaces the start button once that side has a start time.
     * Example: left running and right not gives a stop button on the left and a start button on
     * the right. The both-pair still shows start, because its stop appears only when both start
     * times are set. A running object that is not a PumpingEntry changes nothing.
     */
    private void applyPumpingState(Entry last, Change event, StartObject running) {
        if (running instanceof PumpingEntry) {
            PumpingEntry pumping = (PumpingEntry) running;
            onDataLoaded(pumping);

            if (pumping.getLeftStart() != null) {
                hideView(R.id.Pumping_StartLeftButton);
                showView(R.id.Pumping_StopLeftButton);
            } else {
                showView(R.id.Pumping_StartLeftButton);
                hideView(R.id.Pumping_StopLeftButton);
            }
            if (pumping.getRightStart() != null) {
                hideView(R.id.Pumping_StartRightButton);
                showView(R.id.Pumping_StopRightButton);
            } else {
                showView(R.id.Pumping_StartRightButton);
                hideView(R.id.Pumping_StopRightButton);
            }
            if (pumping.getLeftStart() != null && pumping.getRightStart() != null) {
                hideView(R.id.Pumping_StartBothButton);
                showView(R.id.Pumping_StopBothButton);
            } else {
                showView(R.id.Pumping_StartBothButton);
                hideView(R.id.Pumping_StopBothButton);
            }
        }
    }

    /**
     * With nothing running, the latest finished entry is shown and every start button replaces its
     * stop button.
     */
    private void applyStoppedState(Entry last, Change event, StartObject running) {
        if (event == Change.PumpingSumChanged) {
            updatePumpingSums(last, true);
        }

        showEntry(last);

        showView(R.id.Pumping_StartLeftButton);
        showView(R.id.Pumping_StartRightButton);
        showView(R.id.Pumping_StartBothButton);

        hideView(R.id.Pumping_StopLeftButton);
        hideView(R.id.Pumping_StopRightButton);
        hideView(R.id.Pumping_StopBothButton);
    }

    /**
     * A tap starts pumping for this type at the current time when the Pumping feature is
     * available, and otherwise opens the upgrade screen. The long press, when enabled, opens the
     * edit screen for a result and tells it whether a session is already running for the profile.
     * The long press does not check the feature.
     */
    private void bindPumpingButton(int id, final EntryKind type, boolean longPress) {
        TextView button = (TextView) host.findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (LicenseManager.getInstance().isFeatureAvailable(Feature.Pumping)) {
                    Date now = new Date();
                    PumpingDatabase.getInstance().startPumping(now, type, Navigator.getInstance().getActiveProfileId());
                } else {
                    UpgradePumpingActivity.start(host);
                }
            }
        });
        if (longPress) {
            button.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    PumpingEntry data = PumpingDatabase.getInstance()
                            .getStartTimes(Navigator.getInstance().getActiveProfileId());
                    EditPumpingActivity.launchPauseForResult(host, type, EntryKind.CompositePumping, Navigator.getInstance().getActiveProfileId(),
                            ActivityRequestCode.Edit, data != null);
                    return true;
                }
            });
        }
    }

    /**
     * Opens the amount dialog for this side with AddPumping as the request code. It then scrolls
     * the list back to the first row, which onEntryChanged requires before it draws live timers.
     */
    protected void bindStartButton(int id, final EntryKind type, int labelId) {
        TextView b = (TextView) host.findViewById(id);
        b.setText(labelId);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PumpingAmountDialog.startForResult(host, type, Navigator.getInstance().getActiveProfileId(), ActivityRequestCode.AddPumping);
                listView.setSelection(0);
            }
        });
    }

    /**
     * Both helpers skip ids not found in the host, so buttons absent from the inflated layout are
     * ignored.
     */
    private void hideView(int id) {
        TextView timerButton = (TextView) host.findViewById(id);

        if (timerButton != null) {
            timerButton.setVisibility(View.GONE);
        }
    }

    private void showView(int id) {
        TextView timerButton = (TextView) host.findViewById(id);

        if (timerButton != null) {
            timerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads adapter data (sums only when sumOnly is true) and titles each start button. The
     * both-button gets the left and right durations and volumes added together; for example, 300
     * and 400 give 700. The last argument is false for every button here, unlike the food page's
     * computed side flags.
     */
    private void updatePumpingSums(Entry last, boolean sumOnly) {
        ((DayListAdapterPumping) adapter).reloadData(sumOnly);
        DayListAdapterPumping a = (DayListAdapterPumping) adapter;
        TextFormatter.setViewTitle(host, R.string.label_left, a.getLeftDuration(), a.getLeftVolume(), R.id.Pumping_StartLeftButton, false);
        TextFormatter.setViewTitle(host, R.string.label_right, a.getRightDuration(), a.getRightVolume(), R.id.Pumping_StartRightButton, false);
        TextFormatter.setViewTitle(host, R.string.label_pumping_start_both, a.getLeftDuration() + a.getRightDuration(), a.getLeftVolume() + a.getRightVolume(), R.id.Pumping_StartBothButton, false);
    }

    /**
     * Draws the running object into row 0 of the list.
     */
    @Override
    public void onDataLoaded(StartObject data) {
        onEntryChanged(adapter, data, 0);
    }

    @Override
    public void onEntryChanged(DayListAdapterBase myAdapter, StartObject myData, int xmlId) {
        // Callers must pass a PumpingEntry. Any other StartObject type throws here.
        PumpingEntry pumping = (PumpingEntry) myData;

        // The previous activity text is hidden before the early return, so it is cleared even when
        // nothing is redrawn.
        hideActivityText(lastActivityTextId);

        // getChildAt counts only the visible rows, so child xmlId matches adapter position xmlId
        // only when the list sits at its top. A scrolled list, or too few items, skips drawing.
        if (myAdapter == null || myAdapter.getCount() <= xmlId || listView.getFirstVisiblePosition() != 0) {
            return;
        }

        View container = listView.getChildAt(xmlId);
        Object e = myAdapter.getItem(xmlId);

        // Only a running row gets live figures, measured in whole seconds from each side's start
        // to now.
        if (container != null && (e instanceof RunningEntry)) {
            long sum = 0;

            TextView babyText = (TextView) container.findViewById(R.id.SumLeft);
            {
                // A side without a start time becomes INVISIBLE rather than GONE, so its space in
                // the row is kept. Example: left started 90 s ago and right 60 s ago gives a sum
                // of 150 for the Duration text; with only the left side running, the sum is 90.
                if (pumping.getLeftStart() != null) {
                    long secondsLeft = DateHelper.secondsBetweenRaw(pumping.getLeftStart(), new Date());
                    sum += secondsLeft;
                    babyText.setVisibility(View.VISIBLE);
                    babyText.setText(resources.getString(R.string.label_left) +
                            "\n" + StatusDisplay.getInstance().formatElapsed(EntryKind.Pumping_Left, secondsLeft, false));
                } else {
                    babyText.setVisibility(View.INVISIBLE);
                }
            }

            TextView motherText = (TextView) container.findViewById(R.id.SumRight);
            {
                if (pumping.getRightStart() != null) {
                    long secondsRight = DateHelper.secondsBetweenRaw(pumping.getRightStart(), new Date());
                    sum += secondsRight;
                    motherText.setVisibility(View.VISIBLE);
                    motherText.setText(resources.getString(R.string.label_right) +
                            "\n" + StatusDisplay.getInstance().formatElapsed(EntryKind.Pumping_Right, secondsRight, false));
                } else {
                    motherText.setVisibility(View.INVISIBLE);
                }
            }

            TextView sumText = (TextView) container.findViewById(R.id.Duration);
            sumText.setText(StatusDisplay.getInstance().formatElapsed(EntryKind.Pumping_Both, sum,false));
        }
    }

    /**
     * Does nothing on this page, so calls through the base class leave the views unchanged.
     */
    @Override
    public void showEntryForEdit(Entry data) {
    }

}
