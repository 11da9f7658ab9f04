/*
 * Handles broadcasts from the event home widget by recording a new event for a profile and event
 * type, timestamped now, and then telling every event widget instance to reload its button list.
 * "EventClicked" reads the type id from the clicked row's fill-in extras and needs the Event
 * feature; without it the upgrade screen opens. "AddEvent" takes the type id from the action
 * itself and performs no feature check. Both cases then fall through to the base class dispatch.
 */
package fensano.application.nursing.widget.event;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeEventActivity;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.EventRecord;
import fensano.application.nursing.dayactivity.EventAmountDialog;
import fensano.application.nursing.widget.BaseWidgetProvider;
import fensano.application.nursing.widget.WidgetAction;
import fensano.library.utilities.EventTypeManager;

import java.util.Date;

public class EventWidget extends BaseWidgetProvider{
	private EventTypeManager tracker = EventTypeManager.getInstance();
	
	public static void addEvent(long profileId, long eventTypeId){
		Date startTime = new Date();
		// Id -1L and amount 0.0 describe an entry that has not been saved yet; the id returned by
		// saveEntry is the one the amount dialog is given later.
		EventRecord newEntry = new EventRecord(-1L, profileId, startTime, eventTypeId, 0.0);
		long newEntryId = EventDatabase.getInstance().saveEntry(newEntry, true);
		
		// Marks the type as checked with the same start time as the saved entry.
		EventTypeManager.getInstance().setEventTypeChecked(EventDatabase.getInstance().getEventType(eventTypeId), startTime);
		
		Context context = MyApplication.getAppContext();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] results = manager.getAppWidgetIds(new ComponentName(context, EventWidget.class));
		// Covers every EventWidget instance, so each factory refetches its rows.
		manager.notifyAppWidgetViewDataChanged(results, R.id.Widget_ButtonListView);
				
		// event types in amount mode 1 ask for an amount after being added
		if(EventDatabase.getInstance().getEventType(eventTypeId).getType() == 1){
			EventAmountDialog.launch(MyApplication.getAppContext(), newEntryId);
		}
	}
	
	@Override
	protected synchronized boolean dispatchAction(WidgetAction action, Intent intent){
		if(action.matches("EventClicked")){
			if(LicenseManager.getInstance().isFeatureAvailable(Feature.Event)){
				// A missing "Id" extra yields -1, and the check below then skips adding an event.
				long id = intent.getLongExtra("Id", -1);
				
				if(id>=0){
					addEvent(action.getProfileId(), id);
				}
			}else{
				UpgradeEventActivity.startFromContext(MyApplication.getAppContext());
			}
		}else if(action.matches("AddEvent")){
			addEvent(action.getProfileId(), action.getExtraId());
		}
		
		return super.dispatchAction(action, intent);
	}
	
	@Override
	protected boolean matchesAction(WidgetAction action){
		// Only "EventClicked" is reported as this widget's action; "AddEvent" is handled in
		// dispatchAction but is not matched here.
		return action.matches("EventClicked");
	}
}
