/*
 * Widget creator for the Event category, which has no running, paused or stopped session, so most
 * lifecycle hooks are empty or return false, empty strings, 0 or null. The real work happens in
 * updateHomeWidget: buildViews creates one RemoteViews for all EventWidget instances, and the
 * result is pushed to them before their lists are told to refetch. That view binds the button list
 * to EventWidgetService and sets a click template that broadcasts "EventClicked" to EventWidget.
 * It also shows the active profile's latest event and wires the open-app and profile-name click
 * targets.
 */
package fensano.application.nursing.widget.event;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.dayactivity.DayListAdapterComposite;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.widget.WidgetAction;
import fensano.application.nursing.widget.WidgetCreatorAbstract;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

public class EventWidgetProvider extends WidgetCreatorAbstract {
	
	public EventWidgetProvider(){
		super(Category.Event, new DayListAdapterComposite(null, null));
	}
	
	@Override
	public boolean refreshWidgetState(boolean update) {
		return false;
	}

	@Override
	public boolean updateWidgetWithoutProfileChange(boolean forceRefresh, String triggeredBy) {
		AppLogger.logMessage("update event widget: "+triggeredBy);
		// Always updates through the application context; forceRefresh is ignored, and the method
		// returns false.
		updateHomeWidget(MyApplication.getAppContext());
		return false;
	}

	@Override
	protected void refreshViews() {

	}

	@Override
	protected void updateHomeWidget(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName component = new ComponentName(context, EventWidget.class);
		int[] appWidgetIdArray = manager.getAppWidgetIds(component);

		RemoteViews views = buildViews(context, appWidgetIdArray);

		// Applies the same views to every instance through the component rather than per widget
		// id.
		AppWidgetManager.getInstance(context).updateAppWidget(component, views);

		// Skips the notification when no event widget is placed.
		if (appWidgetIdArray.length > 0) {
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(
					appWidgetIdArray, R.id.Widget_ButtonListView);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	protected void updateProfileWidget(Context context, EntryRecord entry) {
		
	}

	@Override
	protected String getVisibilityKey() {
		return "ShowEvent";
	}

	@Override
	protected boolean hasChangedEntries() { 
		return false;
	}

	@Override
	protected String getRunningKeyPrefix() {
		return "";
	}

	@Override
	protected void updateRunningProfile(StartObject entry, EntryRecord info, boolean updateWidget, boolean updateNotification) {
		
	}

	@Override
	protected int getNotificationBaseId() {
		return 0;
	}

	@Override
	protected int getSmallIconResId() {
		return R.drawable.icon_event_white;
	}

	@Override
	protected void updatePausedProfile(Entry entry, EntryRecord info, boolean updateWidget, boolean updateNotification) {

	}

	@Override
	protected void updateStoppedProfile(Entry entry, EntryRecord info, boolean updateWidget, boolean updateNotification) {
		
	}

	private RemoteViews buildViews(Context context, int[] appWidgetIdArray){
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_event);
		
		//add label list
		Intent svcIntent = new Intent(context, EventWidgetService.class);
		 
		// Uses the intent's own URI form as its data; intent data takes part in intent equality
		// when the system matches the adapter binding.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		    
		for(int appWidgetId : appWidgetIdArray){
			// Every widget id is bound to the same service intent and list view.
			views.setRemoteAdapter(appWidgetId, R.id.Widget_ButtonListView, svcIntent);
		}
		
		//set button click listener for list
		Intent eventIntent = new Intent(context, EventWidget.class);
		// The profile id is fixed when the views are built, so a later change of active profile
		// needs a rebuild to reach clicks.
		WidgetAction.applyTo(eventIntent, "EventClicked", Navigator.getInstance().getActiveProfileId());
		// Request code 0 and flags 0 give one shared broadcast template; each row supplies its
		// "Id" through its fill-in intent.
		PendingIntent eventPI = PendingIntent.getBroadcast(context, 0, eventIntent, 0);
	    views.setPendingIntentTemplate(R.id.Widget_ButtonListView, eventPI);
	    
	    //add last event
	    EventEntry entry = (EventEntry)EventDatabase.getInstance().getLatest(Navigator.getInstance().getActiveProfileId());
	    
	    // With no event yet, the color, date and name views keep their layout defaults.
	    if(entry!=null){
	    	// The type code is applied directly as the background color int.
	    	views.setInt(R.id.Color, "setBackgroundColor", entry.getTypeCode());
	    	views.setTextViewText(R.id.DateTime, DateHelper.getInstance().formatDateTimeLines(entry.getStartTime()));
	    	views.setTextViewText(R.id.TextView, entry.getTypeName());
	    }
	    
	    //set button click listener
		Intent openAppIntent = new Intent(MyApplication.getAppContext(), EventWidget.class);
		// Tapping the main area sends "OpenAppEvent" for the active profile.
		setClickIntent(views, openAppIntent, R.id.Widget_Main, "OpenAppEvent", Navigator.getInstance().getActiveProfileId());
		setupProfileName(views, true, new Intent(MyApplication.getAppContext(), EventWidget.class), Navigator.getInstance().getActiveProfileId());
		return views;
	}

	@Override
	protected String getStoppedKeyPrefix() {
		return "";
	}
	
	@Override
	protected RemoteViews createRemoteViews(StartObject entry, Context context, int color, int profileNameColor, int profileNameSecondaryColor, EntryRecord entryRecord) {
		return null;
	}

	@Override
	protected Intent getBaseIntent() {
		return new Intent(MyApplication.getAppContext(), EventWidget.class);
	}
}
