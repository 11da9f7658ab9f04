/*
 * Builds and refreshes the nursing home-screen widgets (small and big) and one status notification
 * per profile, each in a running, paused or stopped layout. The base WidgetCreator calls the
 * protected hooks here, which fill in texts, colours and broadcast PendingIntents that send
 * actions such as StartLeftNursing, PauseNursing, StopNursing or AddFeeding, with the profile id,
 * to NursingWidget. updateHomeWidget and updateProfileWidget rebuild whole views, while
 * updateRunningProfile, updatePausedProfile and updateStoppedProfile only push new duration or
 * time text. Every profile notification uses the id ViewUtils.buildUniqueId(1, profileId), and
 * refresh relies on that same id to cancel them.
 */
package fensano.application.nursing.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.activities.edit.EditFoodActivity;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.dayactivity.DayListAdapterFood;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.widget.event.EntryChangeTracker;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.StatusDisplay;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

public class WidgetCreatorNursing extends WidgetCreator {
	
	private static int instanceCounter = 0;
	
	public WidgetCreatorNursing() {
		// Ties this creator to Category.Food, the same category the change tracker is queried and
		// cleared with below. The DayListAdapterFood passed here is the type that the later casts
		// on getAdapter(...) expect.
		super(Category.Food, new DayListAdapterFood(null, false));
	}

	/*
	 * Refresh the nursing home screen widgets.
	 */
	@Override
	public void updateHomeWidget(Context context) {
		// The small and big widget providers are separate components, so each gets its own full
		// RemoteViews, built from its own trio of running, stopped and pause layouts.
		ComponentName thisWidget = new ComponentName(context, NursingWidget.class);
		ComponentName thisWidgetBig = new ComponentName(context, NursingWidgetBig.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(thisWidget, createWidgetViews(context, false, "OpenAppNursing", R.layout.widget_nursing_running, R.layout.widget_nursing_stopped, R.layout.widget_nursing_pause));
		appWidgetManager.updateAppWidget(thisWidgetBig, createWidgetViews(context, true, "OpenAppNursing", R.layout.widget_nursing_running_big, R.layout.widget_nursing_stopped_big, R.layout.widget_nursing_pause_big));
	}
	
	/*
	 * Update the profile notification - running, paused, stopped
	 */
	@Override
	public void updateProfileWidget(Context context, EntryRecord profile) {
		// This id formula matches the one in refresh and in the three update*Profile methods, so
		// all of them address the same notification for a given profile.
		int notificationId = ViewUtils.buildUniqueId(1, profile.getId());
		RemoteViews views = createNotificationViews(notificationManager, getNotificationBuilder(profile.getId()), context, R.layout.notifications_nursing_stopped,
				R.layout.notifications_nursing_running, R.layout.notifications_nursing_pause, 
				notificationId, "NotificationNursingStopped", "NotificationNursingRunning", profile, SessionListener.SessionType.Nursing);
		
		// A null result from createNotificationViews skips the feeding button setup and the notify
		// call entirely.
		if (views != null) {
			Resources res = MyApplication.getAppContext().getResources();		
			
			Settings2 settings = Settings2.getInstance();
			// The feeding button only sends a direct AddFeeding broadcast when the default-entry
			// setting is on and the license enables Feeding_Food. Otherwise the button opens the
			// edit screen so the user fills in the entry.
			if (settings.getBoolean(Settings2.KeyFeedingDefaultEntry) && LicenseManager.getInstance().isEntryEnabled(EntryKind.Feeding_Food)) {
				// getBaseIntent targets NursingWidget, so this click arrives as a broadcast there
				// rather than opening an activity.
				Intent intent = getBaseIntent();
				WidgetAction.applyTo(intent, "AddFeeding", profile.getId());
				views.setOnClickPendingIntent(R.id.Widget_StartFeeding, PendingIntent.getBroadcast(context, 0, intent, 0));
				views.setTextViewText(R.id.Widget_StartFeeding, res.getString(R.string.label_food));		
			}
			else {
				// The extras tell EditFoodActivity to create a food entry, with CompositeFood as
				// the composite kind, not as a pause, for this profile.
				Intent intent = new Intent(context, EditFoodActivity.class);
				intent.putExtra("EntryType", EntryKind.Feeding_Food.getCode());
				intent.putExtra("EntryTypeComp", EntryKind.CompositeFood.getCode());
				intent.putExtra("IsPause", false);
				intent.putExtra("ProfileId", profile.getId());
				
				// addParentStack builds the back stack declared for EditFoodActivity, so pressing
				// back after opening it from the notification goes to its parent instead of
				// leaving the app.
				TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
	            taskStackBuilder.addParentStack(EditFoodActivity.class);
	            taskStackBuilder.addNextIntent(intent);	
	            
				// Android matches PendingIntents by request code and intent, but not by extras. A
				// per-profile request code keeps each profile's ProfileId extra separate, and
				// FLAG_UPDATE_CURRENT replaces stale extras on the same profile's intent. Because
				// getNotificationBaseId returns 1, this request code equals notificationId.
				views.setOnClickPendingIntent(R.id.Widget_StartFeeding, taskStackBuilder.getPendingIntent(ViewUtils.buildUniqueId(getNotificationBaseId(), profile.getId()), PendingIntent.FLAG_UPDATE_CURRENT));
				views.setTextViewText(R.id.Widget_StartFeeding, res.getString(R.string.label_food));		
			}

			// Any exception from notify is logged and swallowed, so a notification failure does
			// not abort the caller's update.
			try {
				notificationManager.notify(notificationId, getNotificationBuilder(profile.getId()).build());
			}
			catch (Exception ex) {
				AppLogger.reportError("WidgetCreatorNursing", "notify exception: " + ex + ":" + (ex ==null?"":ex.getMessage()));
			}
		}
	}

	/*
	 * Cancel the notifications of all enabled profiles.
	 */
	@Override
	public void refresh() {
		// Rebuilds each enabled profile's notification id with the same formula used when posting
		// it. Profiles no longer in enabledProfiles are not cancelled here.
		for (EntryRecord profile : enabledProfiles) { 
			int notificationId = ViewUtils.buildUniqueId(1, profile.getId());
			notificationManager.cancel(notificationId);
		}		
	}

	/**
	 * Shows exactly one of the two sub-layouts based on the entry's runtime type. A null entry, or
	 * any other type, fails both instanceof checks and leaves the views unchanged.
	 */
	@Override
	protected void setStoppedTexts(RemoteViews views, Entry entry, CompositeEntry composite) {
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();
		if (entry instanceof BreastfeedingEntry) {
			BreastfeedingEntry b = (BreastfeedingEntry)entry;
			views.setViewVisibility(R.id.NursingLayout, View.VISIBLE);
			views.setViewVisibility(R.id.FeedingLayout, View.GONE);
			// The title is a start–end time span. formatRange(true, true) supplies the duration
			// text separately.
			views.setTextViewText(R.id.Widget_Title, DateHelper.getInstance().formatTime(b.getStartTime()) + " - " + DateHelper.getInstance().formatTime(b.getEndTime()));		
			views.setTextViewText(R.id.Widget_Duration, b.formatRange(true, true));
			views.setTextViewText(R.id.Widget_Type, b.getSideLabel());
		}
		else if (entry instanceof FeedingEntry) {
			FeedingEntry f = (FeedingEntry)entry;
			views.setViewVisibility(R.id.NursingLayout, View.GONE);
			views.setViewVisibility(R.id.FeedingLayout, View.VISIBLE);
			views.setTextViewText(R.id.Widget_Date, DateHelper.getInstance().formatTime(f.getStartTime()));	
			views.setTextViewText(R.id.Widget_Item, f.getDetails());
			// Amount and food description are joined with one space; the amount uses the plain
			// number format.
			views.setTextViewText(R.id.Widget_AmountAndUnit, TextFormatter.getPlainFormat().format(f.getAmount()) + " " + f.getFoodDescription());
		}			
	}

	/**
	 * Only the status text is used; the res and composite parameters are ignored for nursing.
	 */
	@Override
	protected void setTitleAndDuration(RemoteViews views, Resources res, Entry entry, CompositeEntry composite, boolean isStatusBar) {
		TextFormatter.setLastHeadline(views, StatusDisplay.getInstance().getStatusText(entry, isStatusBar));
	}

	/**
	 * Used for the paused layout: left and right buttons show their durations and restart nursing
	 * on that side, and the feeding button adds a food entry.
	 */
	@Override
	protected void setPausedLayout(RemoteViews views, int notificationId, EntryRecord profile) {
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();

		// Index 0 of the flags belongs to the left button and index 1 to the right, matching the
		// two calls below.
		boolean[] checkFlags = TextFormatter.computeSideFlags();
		// The cast relies on the adapter for this profile being a DayListAdapterFood, the type
		// given to the base constructor.
		TextFormatter.setWidgetText(views, res, R.string.label_left, ((DayListAdapterFood)getAdapter(profile.getId())).getLeftDuration(), -1.0, R.id.Widget_StartLeftButton, checkFlags[0], notificationId);
		TextFormatter.setWidgetText(views, res, R.string.label_right, ((DayListAdapterFood)getAdapter(profile.getId())).getRightDuration(), -1.0, R.id.Widget_StartRightButton, checkFlags[1], notificationId);
		
		Intent intent = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent, "StartLeftNursing", profile.getId());
		// Request code 0 and flags 0 are shared by all these broadcasts, so Android tells them
		// apart only by what WidgetAction.applyTo puts in the intent.
		views.setOnClickPendingIntent(R.id.Widget_StartLeftButton, PendingIntent.getBroadcast(context, 0, intent, 0));
		setBackgroundColor(views, R.id.Widget_StartLeftButton, EntryKind.Nursing_Left);

		Intent intent2 = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent2, "StartRightNursing", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_StartRightButton, PendingIntent.getBroadcast(context, 0, intent2, 0));
		setBackgroundColor(views, R.id.Widget_StartRightButton, EntryKind.Nursing_Right);
		
		Intent intent3 = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent3, "AddFeeding", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_StartFeeding, PendingIntent.getBroadcast(context, 0, intent3, 0));
		views.setTextViewText(R.id.Widget_StartFeeding, res.getString(R.string.label_food));		
		setBackgroundColor(views, R.id.Widget_StartFeeding, EntryKind.Feeding_Food);
	}

	/**
	 * The label prefix depends on the running kind. Any kind other than left, right or food gives
	 * an empty name, so the text starts with ": " followed by the start time; for Nursing_Right it
	 * reads as the right label, a colon and the formatted start time.
	 */
	@Override
	protected void setRunningLayout(RemoteViews views, StartObject entry, EntryRecord profile) {
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();

		String name = "";
		EntryKind kind = entry.getKind();
		if (kind == EntryKind.Nursing_Left)
			name = res.getString(R.string.label_left);
		else if (kind == EntryKind.Nursing_Right)
			name = res.getString(R.string.label_right);
		else if (kind == EntryKind.Feeding_Food)
			name = res.getString(R.string.label_feeding);

		views.setTextViewText(R.id.Widget_Start, name + ": " + DateHelper.getInstance().formatTime(entry.getDate()));		
		views.setTextViewText(R.id.Widget_RunningDuration, StatusDisplay.getInstance().getTimerText(entry));

		Intent intent = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent, "StopNursing", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_StopButton, PendingIntent.getBroadcast(context, 0, intent, 0));
		views.setTextViewText(R.id.Widget_StopButton, res.getString(R.string.label_stop));		
		// Stop and pause use EntryKind.Undefined for their background, so they are not coloured
		// like a side or food button.
		setBackgroundColor(views, R.id.Widget_StopButton, EntryKind.Undefined);	

		Intent intent2 = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent2, "PauseNursing", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_PauseButton, PendingIntent.getBroadcast(context, 0, intent2, 0));

		views.setTextViewText(R.id.Widget_PauseButton, res.getString(R.string.label_pause));		
		setBackgroundColor(views, R.id.Widget_PauseButton, EntryKind.Undefined);			
	}

	/**
	 * Fills the pause-specific view ids (Widget_PauseDuration and the *PauseButton ids), so the
	 * layout given in views must contain them.
	 */
	@Override
	protected void applyStoppedState(RemoteViews views, int notificationId, EntryRecord profile) {
		Context context = MyApplication.getAppContext();
		Resources res = context.getResources();

		// The pause text comes from the latest stored entry of this profile, not from a running
		// timer.
		Entry entry = activityRepository.getLatest(profile.getId());
		views.setTextViewText(R.id.Widget_PauseDuration, StatusDisplay.getInstance().getPauseText(entry, false));
		
		boolean[] checkFlags = TextFormatter.computeSideFlags();
		TextFormatter.setWidgetText(views, res, R.string.label_left, ((DayListAdapterFood)getAdapter(profile.getId())).getLeftDuration(), -1.0, R.id.Widget_StartLeftPauseButton, checkFlags[0], notificationId);
		TextFormatter.setWidgetText(views, res, R.string.label_right, ((DayListAdapterFood)getAdapter(profile.getId())).getRightDuration(), -1.0, R.id.Widget_StartRightPauseButton, checkFlags[1], notificationId);

		Intent intent = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent, "StartLeftNursing", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_StartLeftPauseButton, PendingIntent.getBroadcast(context, 0, intent, 0));
		setBackgroundColor(views, R.id.Widget_StartLeftPauseButton, EntryKind.Nursing_Left);

		Intent intent2 = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent2, "StartRightNursing", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_StartRightPauseButton, PendingIntent.getBroadcast(context, 0, intent2, 0));	
		setBackgroundColor(views, R.id.Widget_StartRightPauseButton, EntryKind.Nursing_Right);

		Intent intent3 = new Intent(context, NursingWidget.class);
		WidgetAction.applyTo(intent3, "StopNursing", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_StopPauseButton, PendingIntent.getBroadcast(context, 0, intent3, 0));

		views.setTextViewText(R.id.Widget_StopPauseButton, res.getString(R.string.label_stop));		
		setBackgroundColor(views, R.id.Widget_StopPauseButton, EntryKind.Undefined);		

		Intent intent4 = new Intent(context, NursingWidget.class);
		// AddFeedingPause is a separate action from AddFeeding, so NursingWidget can tell a
		// feeding added from this layout apart from one added from the other layouts.
		WidgetAction.applyTo(intent4, "AddFeedingPause", profile.getId());
		views.setOnClickPendingIntent(R.id.Widget_StartFeedingPause, PendingIntent.getBroadcast(context, 0, intent4, 0));

		views.setTextViewText(R.id.Widget_StartFeedingPause, res.getString(R.string.label_food));		
		setBackgroundColor(views, R.id.Widget_StartFeedingPause, EntryKind.Feeding_Food);	
	}

	@Override
	protected Intent getBaseIntent() {
		return new Intent(MyApplication.getAppContext(), NursingWidget.class);
	}	
	
	/**
	 * Builds fresh RemoteViews holding only the running duration. Home widgets get them as partial
	 * updates, so every other view set earlier by a full rebuild stays as it is.
	 */
	@Override
	public void updateRunningProfile(StartObject entry, EntryRecord profile, boolean updateHome, boolean updateNotification) {		
		Context context = MyApplication.getAppContext();	
		if (updateHome) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_nursing_running);
			setRunningDuration(views, entry);
			RemoteViews viewsBig = new RemoteViews(context.getPackageName(), R.layout.widget_nursing_running_big);
			setRunningDuration(viewsBig, entry);
			pushWidgetViews(context, views, viewsBig);
		}
		
		if (updateNotification) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifications_nursing_running);
			setRunningDuration(views, entry);
			// Uses the same notification id as updateProfileWidget, so this replaces that
			// profile's existing notification rather than adding a second one.
			notifyProfile(context, views, ViewUtils.buildUniqueId(1, profile.getId()), profile.getId());
		}
	}
	
	/**
	 * Same pattern as updateRunningProfile, but writes the pause duration into the pause layouts.
	 */
	@Override
	public void updatePausedProfile(Entry entry, EntryRecord profile, boolean updateHome, boolean updateNotification) {		
		Context context = MyApplication.getAppContext();	
		if (updateHome) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_nursing_pause);
			setPauseDuration(views, entry);
			RemoteViews viewsBig = new RemoteViews(context.getPackageName(), R.layout.widget_nursing_pause_big);
			setPauseDuration(viewsBig, entry);
			pushWidgetViews(context, views, viewsBig);
		}
		
		if (updateNotification) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifications_nursing_pause);
			setPauseDuration(views, entry);	
			notifyProfile(context, views, ViewUtils.buildUniqueId(1, profile.getId()), profile.getId());
		}
	}
	
	/**
	 * Same pattern again for the stopped layouts. The last argument of setTimeText is true only
	 * for the notification views.
	 */
	@Override
	public void updateStoppedProfile(Entry entry, EntryRecord profile, boolean updateHome, boolean updateNotification) {		
		Context context = MyApplication.getAppContext();	
		if (updateHome) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_nursing_stopped);
			setTimeText(views, entry, false);
			RemoteViews viewsBig = new RemoteViews(context.getPackageName(), R.layout.widget_nursing_stopped_big);
			setTimeText(viewsBig, entry, false);
			pushWidgetViews(context, views, viewsBig);
		}
		
		if (updateNotification) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notifications_nursing_stopped);
			setTimeText(views, entry, true);			
			notifyProfile(context, views, ViewUtils.buildUniqueId(1, profile.getId()), profile.getId());			
		}
	}
	
	/**
	 * Each provider class gets its own views, because the small and big layouts differ. Every
	 * placed instance of a provider receives the same partial update.
	 */
	private void pushWidgetViews(Context context, RemoteViews views, RemoteViews viewsBig) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NursingWidget.class));
		appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
		
		int[] appWidgetIdsBig = appWidgetManager.getAppWidgetIds(new ComponentName(context, NursingWidgetBig.class));
		appWidgetManager.partiallyUpdateAppWidget(appWidgetIdsBig, viewsBig);
	}

	@Override
	protected int getSmallIconResId() {
		return R.drawable.icon_nursing_white;
	}

	/**
	 * These prefixes must match the strings passed to createNotificationViews in
	 * updateProfileWidget.
	 */
	@Override
	protected String getStoppedKeyPrefix() {
		return "NotificationNursingStopped";
	}

	@Override
	protected String getRunningKeyPrefix() {
		return "NotificationNursingRunning";
	}
	
	/**
	 * This value matches the literal 1 used in the buildUniqueId calls for notification ids, so
	 * changing it alone would separate the request codes from the notification ids.
	 */
	@Override
	protected int getNotificationBaseId() {
		return 1;
	}
	
	@Override
	protected String getVisibilityKey() {
		return "ShowNursing";
	}
	
	/**
	 * Reports whether food entries changed since the last markClean. refreshViews clears that
	 * state, so calling it before the views are actually rebuilt would hide pending changes.
	 */
	@Override
	protected boolean hasChangedEntries() {
		return EntryChangeTracker.getInstance().isDirty(Category.Food);
	}
	
	@Override
	protected void refreshViews() {
		EntryChangeTracker.getInstance().markClean(Category.Food);
	}
}
