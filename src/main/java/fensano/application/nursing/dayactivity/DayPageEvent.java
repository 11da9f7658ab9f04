/*
 * Builds the event day page from three parts: the event panel inflated into the host's control
 * area, a composite list of event groups, and a row of add buttons. handleEvent reloads the list
 * and shows the active profile's latest event. The list adapter reports fresh counts back through
 * onCountsChanged, so the buttons are rebuilt after every reload. A button tap runs addEvent,
 * which checks the license, saves a record dated now and marks the type checked.
 */
package fensano.application.nursing.dayactivity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.edit.EditEventsActivity;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeEventActivity;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.EventRecord;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryListener.Change;
import fensano.library.utilities.EventTypeManager;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.icons.ThemeManager;

import java.util.Date;
import java.util.Map;

/**
 * Day page for Category.Event: one add button per event type of the active profile, labelled with
 * the type's count in the list, and the list of event groups. Events have no running timer.
 */
public class DayPageEvent extends DayActivityBaseActivity implements CompositeCountsListener {

    public DayPageEvent() {
        super(Category.Event);
    }

    @Override
    public void setupViews() {
        LinearLayout controlArea = (LinearLayout) host.findViewById(R.id.ControlArea);
        // With attachToRoot true the panel goes straight into controlArea, so Event_EditButton and
        // Event_ButtonArea can be found through host below.
        ThemeManager.getInstance().inflateLayout(R.layout.page_day_event, controlArea, true);

        listView = (ListView) host.findViewById(R.id.Main_EntryListView);
        // The adapter gets this page as its CompositeCountsListener, which is how each reload
        // reaches onCountsChanged.
        adapter = new DayListAdapterComposite(host, this);
        listView.setAdapter(adapter);

        // The event types are managed in their own list screen.
        host.findViewById(R.id.Event_EditButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Uses the same request code, Edit, that addEvent uses for the amount dialog.
                EditEventsActivity.start(host, ActivityRequestCode.Edit);
            }
        });

        hideAllActivityTexts();
        // setupViews ends with a ProfileUpdated event, so the list, the latest entry and the
        // buttons are filled on first show without waiting for a change.
        handleEvent(Change.ProfileUpdated);
    }

    @Override
    protected void handleEvent(Change event) {
        // The reload reports the counts through onCountsChanged, which rebuilds the buttons.
        adapter.reload();
        // The latest event is looked up only after the reload, for the profile that is active at
        // that moment.
        showEntry(EventDatabase.getInstance().getLatest(Navigator.getInstance().getActiveProfileId()));
    }

    @Override
    public void onCountsChanged(Map<Baby, Integer> countMap) {
        LinearLayout buttonArea = (LinearLayout) host.findViewById(R.id.Event_ButtonArea);
        // Cleared first; otherwise each count report would append another full set of buttons.
        buttonArea.removeAllViews();
        // The buttons follow the order of getEventTypes, and every type gets a button even when
        // countMap has no entry for it.
        for (final Baby type : EventDatabase.getInstance().getEventTypes(Navigator.getInstance().getActiveProfileId())) {
            // Inflated with attachToRoot false so it takes buttonArea's layout params; it is added
            // at the end of the loop.
            TextView button = (TextView) ThemeManager.getInstance().inflateLayout(R.layout.part_event_button, buttonArea, false);
            button.setText(TextFormatter.buildEventLabel(countMap, type, resources));
            // Active types use the theme's secondary color, others the function-button color.
            button.setBackgroundColor(type.isVisible() ? ThemeColors.getInstance().getSecondaryColor()
                    : resources.getColor(R.color.Color_Function_Button));
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // type is final per iteration, so each listener adds the event of its own
                    // button.
                    addEvent(type);
                }
            });
            buttonArea.addView(button);
        }
    }

    /**
     * Saves an event of the type starting now. Types in amount mode 1 then ask for the amount.
     */
    private void addEvent(Baby type) {
        // Without the Event feature the upgrade screen opens and no record is saved.
        if (!LicenseManager.getInstance().isFeatureAvailable(Feature.Event)) {
            UpgradeEventActivity.start(host);
            return;
        }
        Date startTime = new Date();
        // An id of -1 makes saveEntry insert. The type is stored by its id, and the amount starts
        // at 0.0.
        EventRecord newEntry = new EventRecord(-1L, Navigator.getInstance().getActiveProfileId(), startTime, type.getId(), 0.0);
        // The returned id of the new row is what the amount dialog is given to edit.
        long newEntryId = EventDatabase.getInstance().saveEntry(newEntry, true);
        // Uses the same startTime as the saved record.
        EventTypeManager.getInstance().setEventTypeChecked(type, startTime);

        if (type.getType() == 1) {
            EventAmountDialog.startForResult(host, ActivityRequestCode.Edit, newEntryId);
        }
    }

    @Override
    public void onDataLoaded(StartObject data) {
    }

    @Override
    public void onEntryChanged(DayListAdapterBase adapter, StartObject entry, int tag) {
    }
}
