/*
 * Renders the sleeping and crying state into two home-screen widget sizes and one notification per
 * profile, as a WidgetCreator subclass set up with the Sleeping category. Full rebuilds pass a
 * running, a stopped and a paused layout per size to createWidgetViews or createNotificationViews.
 * The state overrides fill texts and wire buttons whose broadcasts go to SleepingWidget, each
 * tagged with an action name and a profile id. The update*Profile methods only patch duration or
 * time text into fresh RemoteViews, then push them through partial widget updates or
 * notifyProfile. Notification ids all come from ViewUtils.buildUniqueId with base 3, which is also
 * what getNotificationBaseId returns.
 */
package fensano.application.nursing.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.dayactivity.DayListAdapterSleeping;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.SleepingEntry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.widget.event.EntryChangeTracker;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.StatusDisplay;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

public class SleepingWidgetCreator extends WidgetCreator
{
    // constructor
	public SleepingWidgetCreator()
	{
		// Ties this creator to Category.Sleeping, the same category used by the dirty-flag checks
		// at the end of the class.
		super(Category.Sleeping,new DayListAdapterSleeping(null,false));
	}
	
	
    // refresh widget
    @Override
    protected void updateHomeWidget(Context context)
    {
    	// Each widget size has its own provider class and gets a complete rebuild; the small one
    	// passes false and the big one passes true, along with its own trio of layouts.
    	ComponentName comp = new ComponentName(context, SleepingWidget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(comp, createWidgetViews(context,false,"OpenAppSleeping",R.layout.widget_sleeping_running,R.layout.widget_sleeping_stopped,R.layout.widget_sleeping_pause));
    	ComponentName comp2 = new ComponentName(context, SleepingWidgetBig.class);
		appWidgetManager.updateAppWidget(comp2, createWidgetViews(context,true, "OpenAppSleeping",R.layout.widget_sleeping_running_big,R.layout.widget_sleeping_stopped_big,R.layout.widget_sleeping_pause_big));
    }
    
    @Override
    protected void updateProfileWidget(Context context,EntryRecord profile)
    {
		// The id is computed the same way in refresh and in the update*Profile methods, so
		// posting, patching and cancelling all address the same notification.
		int id = ViewUtils.buildUniqueId(3, profile.getId());
	    // A notification is posted only when createNotificationViews returns non-null; otherwise
	    // nothing is shown or replaced for this profile.
	    if (createNotificationViews(notificationManager,getNotificationBuilder(profile.getId()),context,R.layout.notifications_sleeping_stopped, R.layout.notifications_sleeping_running, R.layout.notifications_sleeping_pause,id,"NotificationSleepingStopped","NotificationSleepingRunning",profile,SessionListener.SessionType.Sleeping)!=null)
	    {
        	// A failure inside notify is logged here and not propagated, so the caller carries on.
        	try
        	{
        		notificationManager.notify(id, getNotificationBuilder(profile.getId()).build());
        	}
        	catch (Exception error)
        	{
        		AppLogger.reportError("WidgetCreatorSleeping", "notify exception: "+error+":"+(error==null ? "" : error.getMessage()));	
        	}
	    }
    }
	
	@Override
	public void refresh()
	{		
		// Cancels the sleeping notification of every profile in enabledProfiles; the home widgets
		// are left unchanged.
		for (EntryRecord profile : enabledProfiles)
		{
			int id = ViewUtils.buildUniqueId(3, profile.getId());
			notificationManager.cancel(id);
		}
	}

    
	
	@Override
	protected void setPausedLayout(RemoteViews views,int color,EntryRecord profile)
	{
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();
	
	    // In the paused state, the two start buttons show the accumulated sleep and cry durations,
	    // which come from the profile's adapter cast to DayListAdapterSleeping.
	    TextFormatter.setWidgetText(views,res,R.string.label_sleeping,((DayListAdapterSleeping)getAdapter(profile.getId())).getSleepDuration(),-1.0,R.id.Widget_StartSleepingButton,false,color);
	    TextFormatter.setWidgetText(views,res,R.string.label_crying,((DayListAdapterSleeping)getAdapter(profile.getId())).getCryDuration(),-1.0,R.id.Widget_StartCryingButton,false,color);
	    
	    Intent intentStartSleepingButton = new Intent(context, SleepingWidget.class);
	    // The button broadcast goes to SleepingWidget, with the action name and profile id
	    // attached by WidgetAction.applyTo.
	    WidgetAction.applyTo(intentStartSleepingButton, "StartSleeping", profile.getId());
	
	    views.setOnClickPendingIntent(R.id.Widget_StartSleepingButton, PendingIntent.getBroadcast(context, 0, intentStartSleepingButton, 0));
	    // The button colour follows the entry kind it starts; the stop and pause buttons elsewhere
	    // use EntryKind.Undefined.
	    setBackgroundColor(views,R.id.Widget_StartSleepingButton,EntryKind.Sleeping);
	    
	    Intent intentStartCryingButton = new Intent(context, SleepingWidget.class);
	    WidgetAction.applyTo(intentStartCryingButton, "StartCrying", profile.getId());
	
	    views.setOnClickPendingIntent(R.id.Widget_StartCryingButton, PendingIntent.getBroadcast(context, 0, intentStartCryingButton, 0));
	    setBackgroundColor(views,R.id.Widget_StartCryingButton,EntryKind.Crying);
	}	
	
	
	
    // handle stopped views
	@Override
	protected void setStoppedTexts(RemoteViews views,Entry lastEntry,CompositeEntry compositeLast)
	{
		// Only a SleepingEntry fills the stopped texts; any other entry type leaves these views as
		// they were.
		if (lastEntry instanceof SleepingEntry)
		{
			SleepingEntry sleep = (SleepingEntry)lastEntry;

			// The title shows the formatted start and end time joined by " - ", and the duration
			// line uses the entry's own range formatting.
			views.setTextViewText(R.id.Widget_Title, DateHelper.getInstance().formatTime(sleep.getStartTime())+" - "+DateHelper.getInstance().formatTime(sleep.getEndTime()));
			views.setTextViewText(R.id.Widget_Duration, sleep.formatRange(true,true));
			views.setTextViewText(R.id.Widget_Type,MyApplication.getAppContext().getResources().getString(R.string.label_sleeping));
		}
	}	
	
	/**
	 * Stopped state: shows the pause text for the profile's latest entry and fills the
	 * *PauseButton variants of the start buttons, plus a stop button.
	 */
	@Override
	protected void applyStoppedState(RemoteViews views,int color,EntryRecord profile)
    {	
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();
		
	    // The latest entry comes from activityRepository, looked up by the profile id.
	    Entry lastEntry = activityRepository.getLatest(profile.getId());
		views.setTextViewText(R.id.Widget_PauseDuration,StatusDisplay.getInstance().getPauseText(lastEntry,false));

	    TextFormatter.setWidgetText(views,res,R.string.label_sleeping,((DayListAdapterSleeping)getAdapter(profile.getId())).getSleepDuration(),-1.0,R.id.Widget_StartSleepingPauseButton,false,color);
	    TextFormatter.setWidgetText(views,res,R.string.label_crying,((DayListAdapterSleeping)getAdapter(profile.getId())).getCryDuration(),-1.0,R.id.Widget_StartCryingPauseButton,false,color);
	    
	    Intent intentStartSleepingButton = new Intent(context, SleepingWidget.class);
	    WidgetAction.applyTo(intentStartSleepingButton, "StartSleeping", profile.getId());
	
	    views.setOnClickPendingIntent(R.id.Widget_StartSleepingPauseButton, PendingIntent.getBroadcast(context, 0, intentStartSleepingButton, 0));
	    setBackgroundColor(views,R.id.Widget_StartSleepingPauseButton,EntryKind.Sleeping);
	    
	    Intent intentStartCryingButton = new Intent(context, SleepingWidget.class);
	    WidgetAction.applyTo(intentStartCryingButton, "StartCrying", profile.getId());
	
	    views.setOnClickPendingIntent(R.id.Widget_StartCryingPauseButton, PendingIntent.getBroadcast(context, 0, intentStartCryingButton, 0));
	    setBackgroundColor(views,R.id.Widget_StartCryingPauseButton,EntryKind.Crying);
	    
	    // The stop button sends the same "StopSleepingCrying" action as the stop button in the
	    // running layout.
	    Intent intentStopButton = new Intent(context, SleepingWidget.class);
	    WidgetAction.applyTo(intentStopButton, "StopSleepingCrying", profile.getId());

	    views.setOnClickPendingIntent(R.id.Widget_StopPauseButton, PendingIntent.getBroadcast(context, 0, intentStopButton, 0));
		views.setTextViewText(R.id.Widget_StopPauseButton, res.getString(R.string.label_stop));
	    setBackgroundColor(views,R.id.Widget_StopPauseButton,EntryKind.Undefined);
    }


	
    // handle running views
	@Override
	protected void setRunningLayout(RemoteViews views,StartObject runningEntry,EntryRecord profile)
	{
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();
		
	    // Any kind other than Sleeping gets the crying label, so a running crying entry shows the
	    // crying label, ": " and its formatted start time.
	    views.setTextViewText(R.id.Widget_Start, ((runningEntry.getKind()==EntryKind.Sleeping) ? res.getString(R.string.label_sleeping) : res.getString(R.string.label_crying))+": "+DateHelper.getInstance().formatTime(runningEntry.getDate()));	    
	    views.setTextViewText(R.id.Widget_RunningDuration,StatusDisplay.getInstance().getTimerText(runningEntry));
	    
	    Intent intentStopButton = new Intent(context, SleepingWidget.class);
	    WidgetAction.applyTo(intentStopButton, "StopSleepingCrying", profile.getId());
	
	    // The running layout offers Stop and Pause, both sending actions that cover sleeping and
	    // crying alike.
	    views.setOnClickPendingIntent(R.id.Widget_StopButton, PendingIntent.getBroadcast(context, 0, intentStopButton, 0));
	    views.setTextViewText(R.id.Widget_StopButton,res.getString(R.string.label_stop));
	    setBackgroundColor(views,R.id.Widget_StopButton,EntryKind.Undefined);
	
	    Intent intentPauseButton = new Intent(context, SleepingWidget.class);
	    WidgetAction.applyTo(intentPauseButton, "PauseSleepingCrying", profile.getId());
	
	    views.setOnClickPendingIntent(R.id.Widget_PauseButton, PendingIntent.getBroadcast(context, 0, intentPauseButton, 0));
	    views.setTextViewText(R.id.Widget_PauseButton,res.getString(R.string.label_pause));
	    setBackgroundColor(views,R.id.Widget_PauseButton,EntryKind.Undefined);
	}	
	
    
    // misc
    @Override
    protected Intent getBaseIntent()
    {
    	// Base intent aimed at the small SleepingWidget provider, the same target used by every
    	// button broadcast here.
    	return new Intent(MyApplication.getAppContext(), SleepingWidget.class);
    }
        
	
    // refresh views of a running profile
    @Override
    public void updateRunningProfile(StartObject runningEntry,EntryRecord profile,boolean refreshHomeWidget,boolean refreshTaskbarWidget)
	{
		// A light refresh for a running profile: only the duration text is sent, for whichever
		// targets the two flags select.
		Context context  = MyApplication.getAppContext(); 
		
		if (refreshHomeWidget)
		{
			// The RemoteViews hold only the duration update; a partial update applies it to views
			// already on screen, so this relies on an earlier full update having installed the
			// running layout.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sleeping_running);
			setRunningDuration(views,runningEntry);
	        
			RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.widget_sleeping_running_big);
	        setRunningDuration(views2,runningEntry);

	        // instruct the widget manager to update the widget
	    	updateHomeViews(context,views,views2);
		}

		if (refreshTaskbarWidget)
		{
		    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifications_sleeping_running);
		    setRunningDuration(views,runningEntry);
			
		    // Uses the same base-3 id as updateProfileWidget, so the posted notification is
		    // updated instead of a new one being added.
		    notifyProfile(context,views,ViewUtils.buildUniqueId(3, profile.getId()),profile.getId());			
		}
	}

	// refresh views of a paused profile
	@Override
	public void updatePausedProfile(Entry runningEntry,EntryRecord profile,boolean refreshHomeWidget,boolean refreshTaskbarWidget)
	{
		Context context  = MyApplication.getAppContext(); 
		
		if (refreshHomeWidget)
		{
			// Same pattern as the running case, but with the paused layouts and the pause
			// duration.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sleeping_pause);
			setPauseDuration(views,runningEntry);
	        
			RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.widget_sleeping_pause_big);
	        setPauseDuration(views2,runningEntry);

	        // instruct the widget manager to update the widget
	    	updateHomeViews(context,views,views2);
		}

		if (refreshTaskbarWidget)
		{
		    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifications_sleeping_pause);
			setPauseDuration(views,runningEntry);
		    
		    notifyProfile(context,views,ViewUtils.buildUniqueId(3, profile.getId()),profile.getId());		    
		}
	}
	
	// refresh views of a stopped profile
	@Override
	public void updateStoppedProfile(Entry lastEntry,EntryRecord profile,boolean refreshHomeWidget,boolean refreshTaskbarWidget)
	{
		Context context  = MyApplication.getAppContext(); 
		
		if (refreshHomeWidget)
		{
			// In the stopped case only the time text is refreshed, with false passed for the last
			// argument.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sleeping_stopped);
			setTimeText(views,lastEntry,false);
	        
			RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.widget_sleeping_stopped_big);
	        setTimeText(views2,lastEntry,false);

	        // instruct the widget manager to update the widget
	    	updateHomeViews(context,views,views2);
		}

		if (refreshTaskbarWidget)
		{
		    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifications_sleeping_stopped);
		    setTimeText(views,lastEntry,false);
		    
		    notifyProfile(context,views,ViewUtils.buildUniqueId(3, profile.getId()),profile.getId());			    
		}
	}
	
	/**
	 * The first views go to every small SleepingWidget instance and the second to every
	 * SleepingWidgetBig instance, so callers must pass them in small-then-big order.
	 */
	private void updateHomeViews(Context context,RemoteViews views,RemoteViews views2)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SleepingWidget.class));
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
        
        int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, SleepingWidgetBig.class));
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds2, views2);
	}
		
	
	
	
	
	@Override
	protected void setTitleAndDuration(RemoteViews views,Resources res,Entry runningEntry,CompositeEntry compositeEntry,boolean showSeconds)
	{
		// The headline is built from the running entry alone; res and compositeEntry are not used
		// here.
		TextFormatter.setLastHeadline(views,StatusDisplay.getInstance().getStatusText(runningEntry,showSeconds));
	}
	
	@Override
	protected int getSmallIconResId()
	{
		return R.drawable.icon_sleeping_white;
	}
	
	/**
	 * Must match the stopped key string that updateProfileWidget passes to
	 * createNotificationViews.
	 */
	@Override
	protected String getStoppedKeyPrefix()
	{
		return "NotificationSleepingStopped";
	}

	/**
	 * Must match the running key string that updateProfileWidget passes to
	 * createNotificationViews.
	 */
	@Override
	protected String getRunningKeyPrefix()
	{
		return "NotificationSleepingRunning";
	}
	
	/**
	 * Same base 3 that is passed directly to ViewUtils.buildUniqueId throughout this class.
	 */
	@Override
	protected int getNotificationBaseId()
	{
		return 3;
	}

    /**
     * Key name that distinguishes this category from the other widget families.
     */
    @Override
    protected String getVisibilityKey()
    {
      return "ShowSleeping";
    }
    
	
	/**
	 * Reports the Sleeping category's dirty flag from the shared EntryChangeTracker.
	 */
	@Override
	protected boolean hasChangedEntries()
	{
		return EntryChangeTracker.getInstance().isDirty(Category.Sleeping);
	}
		
	/**
	 * Clears that flag, so hasChangedEntries returns false until something marks Sleeping dirty
	 * again.
	 */
	@Override
	protected void refreshViews()
	{
		EntryChangeTracker.getInstance().markClean(Category.Sleeping);	
	}
}
