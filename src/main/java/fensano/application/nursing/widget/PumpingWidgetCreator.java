/*
 * Builds the pumping home-screen widgets (small and big layouts) and the per-profile ongoing
 * notifications, where the left and right sides can each be timed on their own.
 * collectDirtyProfiles sorts each enabled profile into one of four lists by its start record:
 * stopped, both sides running, left only or right only. It returns the profiles whose list
 * changed, and getProfileState, updateProfileNotification and updateWidget read those lists.
 * buildViews renders a full RemoteViews from PumpingDatabase, while setRunningInfo and
 * setSummaryText produce partial updates for both widget sizes or for a notification. The
 * notification's stop buttons open PumpingAmountDialog instead of sending a stop action.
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
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.PumpingCompositeDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.dayactivity.DayListAdapterPumping;
import fensano.application.nursing.dayactivity.PumpingAmountDialog;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.widget.event.EntryChangeTracker;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.StatusDisplay;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PumpingWidgetCreator extends WidgetCreatorAbstract {
	
	
	/**
	 * Profiles with only the left side running; profiles with both sides running go into the
	 * inherited runningProfiles instead. collectDirtyProfiles removes a profile from the other
	 * lists whenever it adds it to one, so a profile sits in at most one of them.
	 */
	protected List<EntryRecord> leftRunningSessions = new ArrayList<EntryRecord>();
	protected List<EntryRecord> rightRunningSessions = new ArrayList<EntryRecord>();

	public PumpingWidgetCreator()
	{
		// buildViews casts getAdapter results to DayListAdapterPumping, so the adapter the base
		// class hands out must be of this type.
		super(Category.Pumping, new DayListAdapterPumping(null, false));
	}
	
	@Override
	protected void updateHomeWidget(Context ctx) {
		
		// Every instance of each provider class gets the same views, built for the profile
		// Navigator reports as active and with asProfileView false. The big provider gets big
		// true, which raises the button font size from 12 to 16.
		ComponentName thisWidget = new ComponentName(ctx, PumpingWidget.class);
        ComponentName thisBigWidget = new ComponentName(ctx, PumpingWidgetBig.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        boolean displayHomeTab = false;
        manager.updateAppWidget(thisWidget, buildViews(ctx, R.layout.widget_pumping, false, Navigator.getInstance().getActiveProfileId(),displayHomeTab));
        manager.updateAppWidget(thisBigWidget, buildViews(ctx, R.layout.widget_pumping_big, true, Navigator.getInstance().getActiveProfileId(),displayHomeTab));
	}
	
	@Override
	protected void updateProfileWidget(Context ctx, EntryRecord currentProfile) {
		// Base id 2 matches getNotificationBaseId. refresh, updateRunningProfile and
		// updateStoppedProfile use the same formula, so they all address this one notification per
		// profile.
		int notificationId = ViewUtils.buildUniqueId(2, currentProfile.getId());
		// The same pumping layout is passed for all three layout arguments.
		RemoteViews rViews = createNotificationViews(notificationManager, getNotificationBuilder(currentProfile.getId()), ctx, R.layout.notifications_pumping, R.layout.notifications_pumping, R.layout.notifications_pumping, notificationId, "NotificationPumpingStopped", "NotificationPumpingRunning",currentProfile, SessionListener.SessionType.Pumping);
		
		// When no views come back, no click handlers are wired and nothing is posted.
		if (rViews != null)
		{
			// Each side gets its own request code (0, 1 or 2 combined with the profile id).
			// PendingIntents that differ only in extras are treated as the same, so a shared code
			// would let the last side's EntryType replace the others.
			setAmountDialogClick(ctx, rViews, EntryKind.Pumping_Left, R.id.Pumping_StopLeftButton, ViewUtils.buildUniqueId(0, currentProfile.getId()), currentProfile.getId());
			setAmountDialogClick(ctx, rViews, EntryKind.Pumping_Right, R.id.Pumping_StopRightButton, ViewUtils.buildUniqueId(1, currentProfile.getId()), currentProfile.getId());
			setAmountDialogClick(ctx, rViews, EntryKind.Pumping_Both, R.id.Pumping_StopBothButton, ViewUtils.buildUniqueId(2, currentProfile.getId()), currentProfile.getId());
			
			rViews.setViewVisibility(R.id.ProfileName, View.VISIBLE);
			
			ViewUtils.updateNotificationProfile(rViews, ctx, currentProfile);
			
			// A failing notify is only logged, so the exception does not leave this method.
			try
			{
				notificationManager.notify(notificationId, getNotificationBuilder(currentProfile.getId()).build());
			}
			catch (Exception ex)
			{
				AppLogger.reportError("WidgetCreatorPumping", "notify exception: "+ex+":"+(ex == null ? "" : ex.getMessage()));
			}
		}
	}
	
	@Override
	public void refresh() {

		// This reads enabledProfiles directly, so it must already have been filled;
		// collectDirtyProfiles does that when the list is null. Cancelling uses the same id
		// formula the notification was posted with.
		for (EntryRecord profile : enabledProfiles)
		{
			int notId = ViewUtils.buildUniqueId(2, profile.getId());
			notificationManager.cancel(notId);
		}
	}
	
	/**
	 * The task stack adds the dialog's declared parent activities beneath it, so back navigation
	 * from the dialog leads into the app. notificationId serves as the PendingIntent request code,
	 * which keeps one intent per side and profile.
	 */
	private void setAmountDialogClick(Context ctx, RemoteViews rViews, EntryKind side, int buttonId, int notificationId, long profileId)
	{
		Intent intent = new Intent(MyApplication.getAppContext(), PumpingAmountDialog.class);
		intent.putExtra("EntryType", side.getCode());
		intent.putExtra("ProfileId", profileId);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(PumpingAmountDialog.class);
		stackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
		rViews.setOnClickPendingIntent(buttonId, pendingIntent);
	}

	@Override
	protected RemoteViews createRemoteViews(StartObject entry, Context ctx, int layoutId,
			int stopButtonId, int labelId, EntryRecord currentProfile) {
		// Notification views reuse the widget builder with small sizing and asProfileView true;
		// entry, stopButtonId and labelId are not used here.
		return buildViews(ctx, layoutId, false, currentProfile.getId(), true);
	}

	/**
	 * Returns null when the profile id is not found. The steps are: colour the buttons, fill the
	 * headline, pick the running or stopped layout, then set each side's button and time line.
	 * Finally the profile name and the main click intent are wired.
	 */
	private RemoteViews buildViews(Context ctx, int layoutId, boolean big, long profileId, boolean asProfileView) {
        RemoteViews widgetView = null;
        
        EntryRecord currentProfile = profileRepository.getProfile(profileId);
        if (currentProfile != null)
        {
        
	        widgetView = new RemoteViews(ctx.getPackageName(), layoutId);
	        
	        // Start buttons take the colour of their side's kind, and all three stop buttons share
	        // the Undefined colour.
	        setButtonColor(widgetView, R.id.Pumping_StartLeftButton, EntryKind.Pumping_Left);
	        setButtonColor(widgetView, R.id.Pumping_StartRightButton, EntryKind.Pumping_Right);
	        setButtonColor(widgetView, R.id.Pumping_StartBothButton, EntryKind.Pumping_Both);
	        setButtonColor(widgetView, R.id.Pumping_StopLeftButton, EntryKind.Undefined);
	        setButtonColor(widgetView, R.id.Pumping_StopRightButton, EntryKind.Undefined);
	        setButtonColor(widgetView, R.id.Pumping_StopBothButton, EntryKind.Undefined);
	        
    		// A non-null start record selects the running layout; null means nothing is timed and
    		// the last finished session is summarised.
    		fensano.application.nursing.data.PumpingEntry pumpingStart = PumpingDatabase.getInstance().getStartTimes(profileId);
	        
	        final Resources res = ctx.getResources();
	        if (pumpingStart == null)
	        {
	        	// The summary needs both the latest end and its composite group. If either is
	        	// missing, the widget shows the start-timer prompt and the four detail fields are
	        	// set to empty text.
	        	PumpingEntry pumpingEnd = (PumpingEntry) PumpingDatabase.getInstance().getLatestEnd(profileId);
	        	CompositeEntry compositeObj = pumpingEnd != null ? PumpingCompositeDatabase.getInstance().getGroup(pumpingEnd.getKey()) : null;
	        	if (pumpingEnd != null && compositeObj != null)
	        	{
	        		TextFormatter.setLastHeadline(widgetView, StatusDisplay.getInstance().getStatusText(pumpingEnd, asProfileView));
	        		widgetView.setTextViewText(R.id.Widget_Title, DateHelper.getInstance().formatTime(pumpingEnd.getStartTime()) + " - "+DateHelper.getInstance().formatTime(pumpingEnd.getEndTime()));
	        		widgetView.setTextViewText(R.id.Widget_Duration, pumpingEnd.formatRange(true, true));
	        		widgetView.setTextViewText(R.id.Widget_Amount, pumpingEnd.getFormattedAmount());
	        		widgetView.setTextViewText(R.id.Widget_Type, pumpingEnd.getSideLabel());
	        	}
	        	else
	        	{
	        		TextFormatter.setLastHeadline(widgetView, res.getString(R.string.label_ok_startTimer));
	        		widgetView.setTextViewText(R.id.Widget_Title, "");
	        		widgetView.setTextViewText(R.id.Widget_Duration, "");
	        		widgetView.setTextViewText(R.id.Widget_Amount, "");
	        		widgetView.setTextViewText(R.id.Widget_Type, "");
	        	}
	        }
	        
	        if (pumpingStart != null)
	        {
	        	widgetView.setViewVisibility(R.id.StoppedLayout, View.GONE);
	        	widgetView.setViewVisibility(R.id.RunningLayout, View.VISIBLE);
	        	
	        	// Both lines are blanked first. When only one side runs, the second line therefore
	        	// stays empty.
	        	widgetView.setTextViewText(R.id.Widget_Firstline, "");
	        	widgetView.setTextViewText(R.id.Widget_Secondline, "");

	        }
	        else
	        {
	        	widgetView.setViewVisibility(R.id.StoppedLayout, View.VISIBLE);
	        	widgetView.setViewVisibility(R.id.RunningLayout, View.GONE);
	        }
	        
	        int widgetFontSize = 12;
	
	        if (big)
	        	widgetFontSize = 16;
	        
	        // The flag picks which text setTimeText appends: elapsed text when both sides run, a
	        // duration label otherwise.
	        boolean bothSidesRunning = false;
	        if (pumpingStart != null)
	        	bothSidesRunning = pumpingStart.getLeftStart() != null && pumpingStart.getRightStart() != null;
	        
	        // the right side goes to the second line when the left side is running too
	        int nextLineTextField = R.id.Widget_Firstline;
	        // A running side hides its start button and shows its stop button. Example: with only
	        // the right side running, its time goes on the first line; with both running, left
	        // takes the first line and right the second.
	        if (pumpingStart != null && pumpingStart.getLeftStart() != null)
	        {
	        	hideView(widgetView, R.id.Pumping_StartLeftButton);
	        	
	        	setStartButton(widgetView, R.id.Pumping_StopLeftButton, "StopPumpingLeft", R.string.label_pumping_stop_left, widgetFontSize, profileId);
	
	        	
	        	setTimeText(widgetView, R.id.Widget_Firstline, pumpingStart.getLeftStart(), R.string.label_left, bothSidesRunning);
	        	nextLineTextField = R.id.Widget_Secondline;
	        }
	        else
	        {
	        	// The idle left start button shows the adapter's left duration and left volume.
	        	// The duration is passed in the babyId parameter position.
	        	setRunningButton(widgetView, R.id.Pumping_StartLeftButton, "StartPumpingLeft", ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getLeftDuration(), ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getLeftVolume(), R.string.label_left, widgetFontSize, profileId);
	        	
	        	hideView(widgetView, R.id.Pumping_StopLeftButton);
	        }
	        
	        
	        if (pumpingStart != null && pumpingStart.getRightStart() != null)
	        {
	        	hideView(widgetView, R.id.Pumping_StartRightButton);
	        			    	
	        	setStartButton(widgetView, R.id.Pumping_StopRightButton, "StopPumpingRight", R.string.label_pumping_stop_right, widgetFontSize, profileId);
	
	
	        	setTimeText(widgetView, nextLineTextField, pumpingStart.getRightStart(), R.string.label_right, bothSidesRunning);
	        }
	        else
	        {
	        	setRunningButton(widgetView, R.id.Pumping_StartRightButton, "StartPumpingRight", ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getRightDuration(), ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getRightVolume(), R.string.label_right, widgetFontSize, profileId);
	        	
	        	hideView(widgetView, R.id.Pumping_StopRightButton);
	        }
	
	        // Stop-both appears only when both sides run. Otherwise the start-both button shows
	        // summed values, e.g. durations 600 and 420 give 1020 and volumes 80.0 and 65.5 give
	        // 145.5.
	        if (pumpingStart != null && pumpingStart.getLeftStart() != null && pumpingStart.getRightStart() != null)
	        {
	        	hideView(widgetView, R.id.Pumping_StartBothButton);
	
	        	setStartButton(widgetView, R.id.Pumping_StopBothButton, "StopPumpingBoth", R.string.label_pumping_stop_both, widgetFontSize, profileId);
	
	        }
	        else
	        {
	        	setRunningButton(widgetView, R.id.Pumping_StartBothButton, "StartPumpingBoth", ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getLeftDuration() + ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getRightDuration(), ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getLeftVolume() + ((DayListAdapterPumping)getAdapter(currentProfile.getId())).getRightVolume(), R.string.label_pumping_start_both, widgetFontSize, profileId);
	
	        	hideView(widgetView, R.id.Pumping_StopBothButton);
	        }
	        
	        
	        // Both calls are made after the side buttons so that every branch ends with the name
	        // and the main click wired.
	        setupProfileName(widgetView, big, getBaseIntent(), profileId );
	        setClickIntent(widgetView, getBaseIntent(), R.id.Widget_Main, "OpenAppPumping", profileId);
        }
			        
        return widgetView;
	}

	/**
	 * The text is the label string, ": ", the formatted start time and two spaces. StatusDisplay
	 * text for Pumping_Both is then appended: elapsed text when both sides run, a duration label
	 * otherwise.
	 */
	private void setTimeText(RemoteViews widgetView, int textFieldId, Date start, int labelId, boolean bothSidesRunning)
	{
		final Resources res = MyApplication.getAppContext().getResources();
		String nextLine = res.getString(labelId) + ": "+DateHelper.getInstance().formatTime(start)+"  ";
		widgetView.setTextViewText(textFieldId, bothSidesRunning	? nextLine + StatusDisplay.getInstance().getElapsedText(EntryKind.Pumping_Both, start, true) : nextLine+StatusDisplay.getInstance().getDurationLabel(EntryKind.Pumping_Both, start));
	}
	
	/**
	 * Despite its name, this fills an idle start button: label, the duration passed as babyId, and
	 * the amount. The click targets the PumpingWidget provider with the given action code and
	 * profile id, and the button is made visible.
	 */
	private void setRunningButton(RemoteViews widgetView, int startButtonViewId, String clickIntentBtn, long babyId, double amount, int leftLabelId, int widgetFontSize, long profileId)
	{
		final Resources res = MyApplication.getAppContext().getResources();
        TextFormatter.setWidgetText(widgetView, res, leftLabelId, babyId, amount, startButtonViewId, false, widgetFontSize);

        Intent intent = new Intent(MyApplication.getAppContext(), PumpingWidget.class);
        setClickIntent(widgetView, intent, startButtonViewId, clickIntentBtn, profileId);
        widgetView.setViewVisibility(startButtonViewId, View.VISIBLE);
	}
	
	/**
	 * Despite its name, this fills a stop button. It passes -1 for both the duration and the
	 * amount, then wires the click action and shows the button.
	 */
	private void setStartButton(RemoteViews widgetView, int stopLeftButton, String clickIntentBtn, int leftLabelId, int widgetFontSize, long profileId)
	{
		final Resources res = MyApplication.getAppContext().getResources();
		TextFormatter.setWidgetText(widgetView, res, leftLabelId, -1L, -1.0, stopLeftButton, false, widgetFontSize);
        
		Intent intent = new Intent(MyApplication.getAppContext(), PumpingWidget.class);
        setClickIntent(widgetView, intent, stopLeftButton, clickIntentBtn, profileId);
        widgetView.setViewVisibility(stopLeftButton, View.VISIBLE);
	}
	
	private void hideView(RemoteViews widgetView, int startLeftButtonViewId) {
		widgetView.setViewVisibility(startLeftButtonViewId, View.GONE);
	}
	
	@Override
	protected Intent getBaseIntent() {
		return new Intent(MyApplication.getAppContext(), PumpingWidget.class);
	}

	@Override
	protected boolean updateProfileNotification(EntryRecord currentProfile, boolean override) {
		boolean didUpdate = false;
		
		// Any running state (both, left only or right only) refreshes the notification from the
		// repository's start record and reports true. A stopped profile is redrawn only when
		// override is set, and that case still returns false.
		if (runningProfiles.contains(currentProfile) || leftRunningSessions.contains(currentProfile) || rightRunningSessions.contains(currentProfile))
		{
			StartObject runningTime = activityRepository.getStartObject(currentProfile.getId());
			updateRunningProfile(runningTime, currentProfile, false, true);
			
			didUpdate = true;
		}
		else
		{
			if (override && stoppedProfiles.contains(currentProfile))
			{
				Entry stoppedTime = activityRepository.getLatest(currentProfile.getId());
				updateStoppedProfile(stoppedTime, currentProfile, false, true);
			}
		}
		
		return didUpdate;
	}
	
	@Override
	public void updateRunningProfile(StartObject runningTime, EntryRecord currentProfile, boolean updateWidgets, boolean updateNotifications) {
		// Only the time lines are set on fresh views, which are applied as partial updates. Other
		// views keep what the last full build put there.
		AppLogger.logMessageFor(this, "updateRunningTime: "+currentProfile.getLabel());
		
		final Context context = MyApplication.getAppContext();
		String packageName = context.getPackageName();
		if (updateWidgets)
		{
	        RemoteViews smallViews = new RemoteViews(packageName, R.layout.widget_pumping);
	        setRunningInfo(smallViews, runningTime);
	
	        RemoteViews bigViews = new RemoteViews(packageName, R.layout.widget_pumping_big);
	        setRunningInfo(bigViews, runningTime);
	        
	        partiallyUpdateBothWidgets(context, smallViews, bigViews);

		}
		
		if (updateNotifications)
		{
	        // The notification gets the same time lines and is reposted under the shared id
	        // formula.
	        RemoteViews notificationViews  = new RemoteViews(packageName, R.layout.notifications_pumping);
	        setRunningInfo(notificationViews, runningTime);
	        
	        int notificationId = ViewUtils.buildUniqueId(2, currentProfile.getId());
	        notifyProfile(context, notificationViews, notificationId, currentProfile.getId());
		}
	}
	
	@Override
	protected void updatePausedProfile(Entry runningTime, EntryRecord currentProfile, boolean updateWidgets, boolean updateNotifications) {
		// nothing to show while paused
	}
	
	@Override
	public void updateStoppedProfile(Entry stoppedTime, EntryRecord currentProfile, boolean updateWidgets, boolean updateNotifications) {
		Context context = MyApplication.getAppContext();
		String packageName = context.getPackageName();
		
		if (updateWidgets)
		{
	        RemoteViews smallViews = new RemoteViews(packageName, R.layout.widget_pumping);
	        // The widgets pass false and the notification passes true as the status-text flag,
	        // matching the asProfileView split in buildViews.
	        setSummaryText(smallViews, stoppedTime, false);
	
	        RemoteViews bigViews = new RemoteViews(packageName, R.layout.widget_pumping_big);
	        setSummaryText(bigViews, stoppedTime, false);
	
	        partiallyUpdateBothWidgets(context, smallViews, bigViews);

        }
		
		if (updateNotifications)
		{
	        RemoteViews notificationViews = new RemoteViews(packageName, R.layout.notifications_pumping);
	        setSummaryText(notificationViews, stoppedTime, true);
	        
	        int notificationId = ViewUtils.buildUniqueId(2, currentProfile.getId());
	        notifyProfile(context, notificationViews, notificationId, currentProfile.getId());
		}
	}

	/**
	 * Partial updates merge the given actions into each widget's current views instead of
	 * replacing them. Each size is updated for all of its instance ids.
	 */
	private void partiallyUpdateBothWidgets(Context context, RemoteViews smallViews, RemoteViews bigViews) {
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] widgets = appWidgetManager.getAppWidgetIds(new ComponentName(context, PumpingWidget.class));
        
        appWidgetManager.partiallyUpdateAppWidget(widgets, smallViews);


		// second, the big version
        widgets = appWidgetManager.getAppWidgetIds(new	ComponentName(context, PumpingWidgetBig.class));
        appWidgetManager.partiallyUpdateAppWidget(widgets, bigViews);
	}
	
	/**
	 * Casts without checking, so runningTime must be a fensano.application.nursing.data.PumpingEntry or null. With null, or no
	 * side started, the views get no text actions.
	 */
	protected void setRunningInfo(RemoteViews views, StartObject runningTime) {
		fensano.application.nursing.data.PumpingEntry pumpingStart = (fensano.application.nursing.data.PumpingEntry) runningTime;

        // A null start record counts as neither side running.
        boolean bothSidesRunning = (pumpingStart != null) ? (pumpingStart.getLeftStart() != null && pumpingStart.getRightStart() != null) : false;
        
        // Line placement mirrors buildViews, so full and partial updates put each side on the same
        // line.
        int nextLineTextField = R.id.Widget_Firstline;
        if (pumpingStart != null && pumpingStart.getLeftStart() != null)
        {
        	setTimeText(views, R.id.Widget_Firstline, pumpingStart.getLeftStart(), R.string.label_left, bothSidesRunning);
        	nextLineTextField = R.id.Widget_Secondline;
        }
        
        if (pumpingStart != null && pumpingStart.getRightStart() != null)
        {
        	setTimeText(views, nextLineTextField, pumpingStart.getRightStart(), R.string.label_right, bothSidesRunning);
        }
        
        
	}
	
	protected void setSummaryText(RemoteViews views, Entry stoppedTime, boolean isNotification) {
        // A stopped update only replaces the headline. Buttons and layout visibility come from the
        // last full build.
        TextFormatter.setLastHeadline(views, StatusDisplay.getInstance().getStatusText(stoppedTime, isNotification));
	}
	
	private void setButtonColor(RemoteViews widgetView, int buttonId, EntryKind type)
	{
		// RemoteViews applies the colour by calling setBackgroundColor on the button view when the
		// views are shown.
		widgetView.setInt(buttonId, "setBackgroundColor", ThemeColors.getInstance().getColor(type));
	}

	// moves each profile into the list matching its pumping state and returns the profiles that changed
	@Override
	protected Set<EntryRecord> collectDirtyProfiles(boolean overrideDirty) {
		
		// The enabled list is reloaded when forced or on first use, and the loop below depends on
		// it being filled.
		if (overrideDirty || enabledProfiles == null)
			updateEnabledProfiles();
		
		Set<EntryRecord> result = new HashSet<EntryRecord>();
		
		for (EntryRecord profile : enabledProfiles)
		{
			// The cast is unchecked, so the repository must return the data-package PumpingEntry
			// or null. A record with neither side set matches no branch and leaves the lists
			// unchanged.
			fensano.application.nursing.data.PumpingEntry pumpingStart = (fensano.application.nursing.data.PumpingEntry) activityRepository.getStartObject(profile.getId());
			if (pumpingStart == null)
			{
				// A profile is added to the result only on a state change, so a second call with
				// unchanged data returns an empty set.
				if (!stoppedProfiles.contains(profile))
				{
					runningProfiles.remove(profile);
					leftRunningSessions.remove(profile);
					rightRunningSessions.remove(profile);
					stoppedProfiles.add(profile);
					
					result.add(profile);
				}
			}
			else if (pumpingStart.getLeftStart() != null && pumpingStart.getRightStart() != null)
			{
				if (!runningProfiles.contains(profile))
				{
					leftRunningSessions.remove(profile);
					rightRunningSessions.remove(profile);
					stoppedProfiles.remove(profile);
					
					runningProfiles.add(profile);
					
					result.add(profile);
				}
			}
			else if (pumpingStart.getLeftStart() != null)
			{
				if (!leftRunningSessions.contains(profile))
				{
					runningProfiles.remove(profile);
					rightRunningSessions.remove(profile);
					stoppedProfiles.remove(profile);
					
					leftRunningSessions.add(profile);
					
					result.add(profile);
				}
			}
			else if (pumpingStart.getRightStart() != null)
			{
				if (!rightRunningSessions.contains(profile))
				{
					leftRunningSessions.remove(profile);
					runningProfiles.remove(profile);
					stoppedProfiles.remove(profile);
					
					rightRunningSessions.add(profile);
					
					result.add(profile);
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected ProfileState getProfileState(EntryRecord profile) {
		// Lists are checked in this order. Since collectDirtyProfiles keeps a profile in only one
		// list, the order only matters if that rule is broken elsewhere.
		ProfileState state = ProfileState.Stopped;
		if (runningProfiles.contains(profile))
			state = ProfileState.Running;
		else if (leftRunningSessions.contains(profile))
			state = ProfileState.Running_Left;
		else if (rightRunningSessions.contains(profile))
			state = ProfileState.Running_Right;
		return state;
	}
	
	@Override
	public boolean updateWidget(boolean overrideDirty, boolean forceNotFullscreen, String callingCode)
	{
		boolean isRunning = false;
		
		// While Navigator is busy, nothing is updated and false is returned.
		if (!Navigator.getInstance().isBusy())
		{
			isRunning = super.updateWidget(overrideDirty, forceNotFullscreen, callingCode);
			
			// Widens the result to profiles with a single side running, which live in the two
			// lists kept by this class.
			for(EntryRecord currentProfile : enabledProfiles) 
				isRunning = isRunning || leftRunningSessions.contains(currentProfile) || rightRunningSessions.contains(currentProfile);
		}
		
		return isRunning;
	}

	@Override
	protected int getSmallIconResId() {
		return R.drawable.icon_pumping_white;
	}
	
	@Override
	protected String getStoppedKeyPrefix() {
		return "NotificationPumpingStopped";
	}
	
	@Override
	protected String getRunningKeyPrefix() {
		return "NotificationPumpingRunning";
	}
	
	@Override
	protected int getNotificationBaseId() {
		// Must stay 2 to match the hard-coded buildUniqueId(2, ...) calls for notification ids
		// above.
		return 2;
	}
	
	@Override
	protected String getVisibilityKey() {
		return "ShowPumping";
	}
	
	@Override
	protected boolean hasChangedEntries() {
		// Entry changes are tracked per category, so only pumping changes count here.
		return EntryChangeTracker.getInstance().isDirty(Category.Pumping);
	}
	
	@Override
	protected void refreshViews() {
		// Clears the pumping dirty flag so that hasChangedEntries returns false until the next
		// change.
		EntryChangeTracker.getInstance().markClean(Category.Pumping);
	}
}
