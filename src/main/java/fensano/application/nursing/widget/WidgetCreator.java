/*
 * Builds RemoteViews for a profile's widget or notification. It picks one of three layouts
 * (stopped, running or paused) and fills the shared headline area from the profile's most recently
 * ended entry. createRemoteViews picks the layout from the state lists cached in the base class,
 * so collectDirtyProfiles must have run first. createWidgetViews instead reads the active
 * profile's StartObject straight from the repository. Both hand layout-specific work to abstract
 * hooks that subclasses implement, and the small protected helpers write timer, pause and status
 * text through StatusDisplay.
 */
package fensano.application.nursing.widget;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RemoteViews;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.dayactivity.DayListAdapterBase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRecord;
import fensano.library.utilities.common.StatusDisplay;
import fensano.library.utilities.common.TextFormatter;

public abstract class WidgetCreator extends WidgetCreatorAbstract {
	
	
	public WidgetCreator(Category mainType, DayListAdapterBase adapterFactory) {
		super(mainType, adapterFactory);
	}

	/**
	 * Returns null when the profile is in none of the cached state lists (Undefined). Any view
	 * that is built then gets its headline rewritten. If there is no ended entry, or no group is
	 * found for its key, the headline shows the start-timer label. Otherwise setTitleAndDuration
	 * runs with its last argument true.
	 */
	@Override
	protected RemoteViews createRemoteViews(StartObject activeRunning, Context context,
            int idStopped, int idRunning,int idPause, EntryRecord profile) {
	//temp entry, not selected --> change status
		Resources r = context.getResources();
		RemoteViews remoteViews;
		ProfileState state = getProfileState(profile);
		if (state == ProfileState.Stopped) {
			// The stopped state inflates idStopped and clears the headline, which the block below
			// sets again, then passes 12 to setPausedLayout.
			remoteViews = new RemoteViews(context.getPackageName(),idStopped);
    		
    		Entry last = activityRepository.getLatestEnd(profile.getId());
    		CompositeEntry lastItem = null;
    		if (last!=null) {
    			lastItem = itemRepository.getGroup(last.getKey());
    		}
    		if (last == null || lastItem == null) {
    		    remoteViews.setTextViewText(R.id.HeadLine, "");
    		} else {
    		    remoteViews.setTextViewText(R.id.HeadLine, "");
    		}
            setPausedLayout(remoteViews, 12, profile);
		    
		} else if (state == ProfileState.Running) {
			remoteViews = new RemoteViews(context.getPackageName(), idRunning);
    		setRunningLayout(remoteViews, activeRunning, profile);
		} else if (state == ProfileState.Pause) {
            // The paused state inflates idPause and passes 12 to applyStoppedState.
            remoteViews = new RemoteViews(context.getPackageName(), idPause);
            applyStoppedState(remoteViews, 12, profile);
        } else {
			remoteViews = null;
		}
		
		if (remoteViews != null) {
			
			Entry last = activityRepository.getLatestEnd(profile.getId());
    		CompositeEntry lastItem = null;
    		if (last!=null) {
    			lastItem = itemRepository.getGroup(last.getKey());
    		}
    		
    		if (last == null || lastItem == null) {
    			TextFormatter.setLastHeadline(remoteViews, MyApplication.getAppContext().getString(R.string.label_ok_startTimer));
    		} else {
    			setTitleAndDuration(remoteViews, context.getResources(), last, lastItem, true);
    		}
			
		}
		return remoteViews;
	}


	protected abstract void applyStoppedState(RemoteViews remoteViews,
            int c, EntryRecord profile);
	

    /**
     * Builds the view for the app's active profile and returns null only when that profile is not
     * in the repository. c is 16 when showViewText is true and 12 otherwise, and it goes to
     * setPausedLayout or applyStoppedState. The three branches cover a null, an unpaused and a
     * paused StartObject, so remoteViews is non-null by the time it reaches setupProfileName and
     * setClickIntent.
     */
    RemoteViews createWidgetViews(Context context,boolean showViewText, String  removeprofile, int idRunning, int idStopped, int idPause) {
		long idActive = Navigator.getInstance().getActiveProfileId();
		
		// use the current active profile from the app
        EntryRecord profile = profileRepository.getProfile(idActive);

		if (profile == null) {
		    return null;
		}
		RemoteViews remoteViews = null;
		StartObject active = activityRepository.getStartObject(idActive);
		Resources r = context.getResources();
		
		int c = 16;
		if (!showViewText ) {
			c = 12;
		}
    	if (active == null) {
    		remoteViews = new RemoteViews(context.getPackageName(),idStopped);
    		Entry last = activityRepository.getLatestEnd(idActive);
    		CompositeEntry lastItem = null;
    		if (last!=null) {
    			lastItem = itemRepository.getGroup(last.getKey());
    		}
    		// With no ended entry to show, the start-timer prompt becomes the headline and the
    		// title, duration and type fields are set to empty strings.
    		if (last == null || lastItem == null) {
    			TextFormatter.setLastHeadline(remoteViews, r.getString(R.string.label_ok_startTimer));
    			remoteViews.setTextViewText(R.id.Widget_Title, "");
    			remoteViews.setTextViewText(R.id.Widget_Duration, "");
    			remoteViews.setTextViewText(R.id.Widget_Type, "");
    			        			
    		} else {
    		    setStoppedTexts(remoteViews, last, lastItem);
    			setTitleAndDuration(remoteViews, r, last, lastItem, false);
    		}
            setPausedLayout(remoteViews, c, profile);
    	} else if(!active.isPaused()) {
    		remoteViews = new RemoteViews(context.getPackageName(), idRunning);
    		setRunningLayout(remoteViews, active, profile);
    	} else if(active.isPaused()) {
        		remoteViews = new RemoteViews(context.getPackageName(), idPause);
        		applyStoppedState(remoteViews, c, profile);
    	}
    	
    	// removeprofile is passed to WidgetAction.applyTo as the action for a click on
    	// Widget_Main, together with the profile id.
    	setupProfileName(remoteViews,showViewText,  getBaseIntent(),idActive);
    	setClickIntent( remoteViews, getBaseIntent(), R.id.Widget_Main, removeprofile, profile.getId());
        return remoteViews;
	}


	protected abstract void setRunningLayout(RemoteViews remoteViews, StartObject active, EntryRecord profile);
	protected abstract void setStoppedTexts( RemoteViews remoteViews,  Entry last,  CompositeEntry lastItem) ;

	protected abstract void setTitleAndDuration(RemoteViews remoteViews,
			Resources r, Entry last, CompositeEntry lastItem, boolean showViewText) ;

	protected void setRunningDuration(RemoteViews views, StartObject active) {
		views.setTextViewText(R.id.Widget_RunningDuration,StatusDisplay.getInstance().getTimerText(active));
	}
	protected void setPauseDuration(RemoteViews views, Entry active) {
	    views.setTextViewText(R.id.Widget_PauseDuration,StatusDisplay.getInstance().getPauseText(active, false));
    }

    /**
     * The status text for the entry goes into the shared headline through TextFormatter; compact
     * is handed on to StatusDisplay to choose the text form.
     */
    protected void setTimeText(RemoteViews views, Entry entry,boolean compact){
		TextFormatter.setLastHeadline(views, StatusDisplay.getInstance().getStatusText(entry,compact));

	}

	/**
	 * Invokes setBackgroundColor by name on the view layoutId, using the theme color for the entry
	 * kind.
	 */
	protected void setBackgroundColor(RemoteViews views, int layoutId, EntryKind type){
		views.setInt(layoutId, "setBackgroundColor", ThemeColors.getInstance().getColor(type));
	} 

	protected abstract void setPausedLayout(RemoteViews remoteViews, int c,
            EntryRecord profile);

}
