/*
 * Keeps per-profile notification views and the home widget in step with each profile's timer
 * state. updateWidget is the main entry. collectDirtyProfiles sorts every enabled profile into
 * running, paused or stopped lists and returns those whose list changed. refreshAdapters then
 * reloads day-list adapters, and the changed profiles and the home widget are redrawn through
 * abstract hooks. The lists, enabledProfiles, per-profile adapters and per-profile notification
 * builders persist across calls. refreshWidgetState is the lighter periodic path, and it falls
 * back to a full updateWidget when an adapter has gone out of range.
 */
package fensano.application.nursing.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.dayactivity.DayListAdapterBase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class WidgetCreatorAbstract {
	
	/**
	 * Sentinel returned by getNotificationMode when the stored mode is neither 0 nor 1; callers
	 * compare against it to cancel or skip the notification.
	 */
	public static int CANCEL_CODE = -56895; 
	protected final SqlDatabase profileRepository;
    protected final Category mainType;
    protected final CompositeDatabase itemRepository;
    protected final PumpingDao activityRepository;
    
	// each profile sets its values instead of sharing it in the view groups
    private Map<Long, NotificationCompat.Builder> notificationBuilders =
			new HashMap<Long, NotificationCompat.Builder>();
    private final DayListAdapterBase adapterFactory;
    
    protected final NotificationManager notificationManager;
    /**
     * Day-list adapters cached per profile id, filled lazily by getAdapter.
     */
    protected final Map<Long,DayListAdapterBase> adapters =
			new HashMap<Long, DayListAdapterBase>();
    /**
     * collectDirtyProfiles keeps each profile in at most one of these three lists, moving it
     * between them as its timer state changes. A profile that stops being enabled is not removed
     * from them.
     */
    protected List<EntryRecord> runningProfiles =
			new ArrayList<EntryRecord>();
    protected List<EntryRecord> stoppedProfiles =
			new ArrayList<EntryRecord>();
    protected List<EntryRecord> pausedProfiles =
			new ArrayList<EntryRecord>();
    /**
     * Stays null until updateEnabledProfiles runs, which collectDirtyProfiles triggers on its
     * first call; createNotificationViews and refreshWidgetState check for null before using it.
     */
    protected Set<EntryRecord> enabledProfiles = null;

	/**
	 * Binds the repositories for mainType through DatabaseRegistry. It then applies the language
	 * setting, lowercased, to the application resources so later getString calls use it. A null or
	 * empty setting keeps the current locale.
	 */
	public WidgetCreatorAbstract(Category mainType, DayListAdapterBase adapterFactory) {
        profileRepository = DatabaseRegistry.getInstance ().getSqlDatabase();
		this.mainType = mainType;
		this.itemRepository = DatabaseRegistry.getInstance ().getCompositeDatabase(mainType);
        activityRepository = DatabaseRegistry.getInstance ().getEntryTable(mainType);
		this.adapterFactory = adapterFactory;

        // apply the language chosen in the app settings
        Context ctx = MyApplication.getAppContext();
        String loc = Settings2.getInstance(). getString(Settings2.KeyActiveLanguage);

        if( loc!=null && !loc.isEmpty()) {
            // set the locale
            Resources res = ctx.getResources();
            DisplayMetrics dm =res.getDisplayMetrics();
            Configuration current = res.getConfiguration();
            current.locale= new Locale(loc.toLowerCase());
            res.updateConfiguration(current, dm);
        }

        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Delegates with updateAll false and prefixes the reason for the log.
	 */
	public boolean updateWidgetWithoutProfileChange(boolean reloadAdapters, String reason) {
		return updateWidget(reloadAdapters, false,"updateWidgetWithoutProfilesChanged -> " + reason);
	}
	
	
	/**
	 * updates the widget (default, home widget) and all defined notifications
	 * @param reloadAdapters whether we need to reload the adapters 
	 * @param updateAll we need to update all (profiles changed)
	 * @param reason text for the log
	 * @return true if a profile is running or paused
	 */
	public boolean updateWidget(boolean reloadAdapters, boolean updateAll,String reason) {
        // Stays false and does no work while Navigator reports busy.
        boolean updated = false;
		if (!Navigator.getInstance().isBusy()) {
			AppLogger.logMessageFor(this, "updateWidget: profileChanged = " + updateAll);
			Context ctx = MyApplication.getAppContext();
			// collectDirtyProfiles must run before refreshAdapters and the loop, because it
			// creates enabledProfiles on the first call and updates the lists read by
			// getProfileState. With updateAll, the dirty set is replaced so that every enabled
			// profile is redrawn.
			Set<EntryRecord> profilesToUpdate = collectDirtyProfiles(updateAll);
			if (updateAll) {
				profilesToUpdate = enabledProfiles;
			}
			refreshAdapters(reloadAdapters);
	
			// update current profile
			if (hasChangedEntries() && reloadAdapters) {
				// When the subclass reports changed entries and adapters were reloaded, the active
				// profile is redrawn even if its state did not change, as long as it is enabled.
				EntryRecord current = profileRepository.getProfile(Navigator
						.getInstance().getActiveProfileId());
				// the current profile was found but not dirty
				if (current != null
						&& !profilesToUpdate.contains(current)
						&& enabledProfiles.contains(current)) {
					profilesToUpdate.add(current);
				}
			}
			for (EntryRecord profile : profilesToUpdate) {
				// With a notification base id below 0, no per-profile widget is updated and only
				// the home widget below is refreshed.
				if (getNotificationBaseId() > -1) {
					AppLogger.logMessageFor(this, "update notification widget for: " + profile.getLabel());
					updateProfileWidget(ctx, profile);
				} 
			}
			
			// only one homescreen widget -> update always
			AppLogger.logMessageFor(this, "update homescreen widget -> "+ reason );
			updateHomeWidget(ctx);
			// refresh the normal views
			refreshViews();
			// Example: one running profile and none paused gives true; all profiles stopped gives
			// false.
			updated = !(runningProfiles.isEmpty() && pausedProfiles.isEmpty());
		}
        return updated;
	}

	/**
	 * When reloadAdapters is set, reloads the adapter of every enabled profile plus the active
	 * one. getAdapter creates missing adapters, so this also seeds the cache. enabledProfiles must
	 * already be set.
	 */
	private void refreshAdapters(boolean reloadAdapters) {
		// refresh active id
		EntryRecord current = profileRepository.getProfile(Navigator
				.getInstance().getActiveProfileId());
		Set<EntryRecord> profiles = enabledProfiles;
		// profiles is the enabledProfiles set itself, so the active profile, when found, is added
		// to that set and stays in it for later notification passes.
		if (current != null) {
			profiles.add(current);
		}
		for (EntryRecord profile :profiles){


			DayListAdapterBase base = getAdapter(profile.getId());
			// An adapter that reports isOutOfRange is reloaded even when reloadAdapters is false.
			if (reloadAdapters || base.isOutOfRange()) {
				AppLogger.logMessageFor(
						WidgetCreatorAbstract.this,
						"WidgetCreatorAbstract: update adapter for profile "
								+ profile.getLabel());
				base.reload();
			}
		}
	}
	
	/**
	 * Walks the same profiles as refreshAdapters but only checks them, returning true at the first
	 * adapter whose isOutOfRange is true. Like refreshAdapters, it adds the active profile to
	 * enabledProfiles.
	 */
	private boolean anyAdapterNeedsUpdate(){
		// refresh active id
		EntryRecord current = profileRepository.getProfile(Navigator
				.getInstance().getActiveProfileId());
		Set<EntryRecord> profiles = enabledProfiles;
		if (current != null) {
			profiles.add(current);
		}
		for (EntryRecord profile :profiles){
			DayListAdapterBase base = getAdapter(profile.getId());
			if (base.isOutOfRange()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the current StartObject for each enabled profile: null means stopped, paused means
	 * paused, and anything else means running. A profile is moved into the matching list and
	 * returned only when it was not already there, so a repeat call with no state change returns
	 * an empty set. Example: a stopped profile whose timer just started leaves stoppedProfiles,
	 * joins runningProfiles and is returned.
	 */
	protected Set<EntryRecord> collectDirtyProfiles(boolean updateAll) {
		if (updateAll || enabledProfiles==null) {
			updateEnabledProfiles();
		}
		Set<EntryRecord> dirtyProfiles = new HashSet<EntryRecord>();
		for (EntryRecord profile : enabledProfiles) {
			StartObject running = activityRepository.getStartObject(profile.getId());
			
			if (running==null) {
				if (!stoppedProfiles.contains(profile)) {
					// remove from categories
					runningProfiles.remove(profile);
					pausedProfiles.remove(profile);
					stoppedProfiles.add(profile);
					dirtyProfiles.add(profile);
				} 
			}else if(running.isPaused()){
				if (!pausedProfiles.contains(profile)) {
					// remove from categories
					runningProfiles.remove(profile);
					stoppedProfiles.remove(profile);
					pausedProfiles.add(profile);
					dirtyProfiles.add(profile);
				}
			} else if (!runningProfiles.contains(profile)) {
				// remove from categories
				stoppedProfiles.remove(profile);
				pausedProfiles.remove(profile);
				runningProfiles.add(profile);
				dirtyProfiles.add(profile);
			} 
		}
		
		if (dirtyProfiles.size() > 0) {
			AppLogger.logMessageFor(this, "dirtyProfileCount: count: " + dirtyProfiles.size());
		}
		return dirtyProfiles;
	}
    
    /**
     * Rebuilds enabledProfiles from scratch. With the visibility setting off, the set stays empty,
     * and the old-set comparison below cancels the notification of every profile that was enabled
     * before.
     */
    public void updateEnabledProfiles() {
        List<EntryRecord> oldProfiles = null;
        if (enabledProfiles != null) {
            // copy the previous set to find profiles no longer enabled
            oldProfiles = new ArrayList<EntryRecord>();
            oldProfiles.addAll(enabledProfiles);
        }

        enabledProfiles = new HashSet<EntryRecord>();
        if (Settings2.getInstance().getBoolean(getVisibilityKey())) {
        	for (EntryRecord profile : profileRepository.getAllProfiles()) {
        		long profileId = profile.getId();
        		// A profile is left out only when both its stopped and running settings equal 2.
        		// Example: stopped 2 and running 0 keeps it enabled, since 0 still maps to a
        		// priority in getNotificationMode.
        		if (Settings2.getInstance().getInt(getStoppedKeyPrefix() + profileId) != 2) {
        			enabledProfiles.add(profile);
        		} else if (Settings2.getInstance().getInt(getRunningKeyPrefix() + profileId) != 2) {
        			enabledProfiles.add(profile);
        		} else {
        			// remove notification
        		    int notifID = ViewUtils.buildUniqueId(getNotificationBaseId(), profileId);
        			notificationManager.cancel(notifID);
        		}
        	}
        } else {
        	AppLogger.logMessageFor(this, "not visible -> hide notfications");
        }
        if (oldProfiles != null) {
            // select items no longer enabled
            oldProfiles.removeAll(enabledProfiles);

            for (EntryRecord item : oldProfiles) {
                // cancel the notification of the profile
                int notifID = ViewUtils.buildUniqueId(getNotificationBaseId(), item.getId());
                notificationManager.cancel(notifID);
            }
        }
        AppLogger.logMessageFor(this, "enabledProfiles: count: " + enabledProfiles.size());
    }

	/**
	 * A missing adapter is made as a copy of the factory adapter bound to this profile id, so each
	 * profile gets its own adapter object.
	 */
	protected DayListAdapterBase getAdapter(long profileId) {
		if (adapters.containsKey(profileId)) {
			return adapters.get(profileId);
		} else {
			DayListAdapterBase base = adapterFactory.copy();
			base.setBabyId(profileId);
			adapters.put(profileId, base);
			return adapters.get(profileId);
		}
	}
	
	/**
	 * With fewer than two profiles, the name is hidden, and so is its layout when showViewText is
	 * true; no click is attached. Otherwise the full label is shown when showViewText is true and
	 * the short label when false. A click then broadcasts the given intent with the ToggleProfile
	 * action and this profile id.
	 */
	protected void setupProfileName(RemoteViews views,boolean showViewText, Intent intent, long profileId ) {
		SqlDatabase profileRepository = DatabaseRegistry.getInstance ().getSqlDatabase();
		int count = profileRepository.countProfiles();
        if (count < 2) {
        	views.setViewVisibility(R.id.ProfileName, View.GONE);
        	if (showViewText) {
        		views.setViewVisibility(R.id.ProfileLayout, View.GONE);
        	}
        } else {
        	views.setViewVisibility(R.id.ProfileName, View.VISIBLE);
        	if (showViewText) {
        		views.setViewVisibility(R.id.ProfileLayout, View.VISIBLE);
        	}
	        EntryRecord profile = profileRepository.getProfile(profileId);
	        if (profile==null) {
	        	views.setTextViewText(R.id.ProfileName, "");
	        } else if (showViewText) {
	        	views.setTextViewText(R.id.ProfileName, profile.getLabel());
	        } else {
	        	views.setTextViewText(R.id.ProfileName, profile.getShortLabel());
	        }
	        
	        Context ctx = MyApplication.getAppContext();
	        WidgetAction.applyTo(intent,"ToggleProfile",profileId);
	        views.setOnClickPendingIntent(R.id.ProfileName, PendingIntent.getBroadcast(ctx, 0, intent, 0));
        }
	}
	
	/**
	 * Marks the intent with the given action and profile id and attaches it to viewId as a
	 * broadcast.
	 */
	protected void setClickIntent(RemoteViews views, Intent intent,int viewId, String removeProfile,long profileId){
		Context ctx = MyApplication.getAppContext();
		WidgetAction.applyTo(intent, removeProfile, profileId);
    	views.setOnClickPendingIntent(viewId, PendingIntent.getBroadcast(ctx, 0, intent, 0));
	}
	
	/**
	 * Returns null when enabledProfiles is unset, the profile is not enabled, or createRemoteViews
	 * yields null for an Undefined state. It also returns null when the stored mode maps to
	 * CANCEL_CODE, in which case notifID is cancelled too. Otherwise it configures the builder
	 * with the views and priority, and makes the profile image open
	 * ApplicationInititalizeActivity.
	 */
	protected RemoteViews createNotificationViews(NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder, Context context,
	        int idStopped, int idRunning, int idPause, int notifID, String keyPrefix, String counterPrefix, EntryRecord currentProfile,
	        SessionListener.SessionType type) {
	    RemoteViews views = null;
	    if (enabledProfiles == null) {
	        return null;
	    }
	    if (currentProfile!= null && enabledProfiles.contains(currentProfile)) {

	        StartObject activeRunning = activityRepository.getStartObject(currentProfile.getId());
	        long profileId = currentProfile.getId();
            String keyRunningProfile  = keyPrefix+profileId;
            String indexCounterKey = counterPrefix+profileId;

	        views = createRemoteViews(activeRunning, context,  idStopped,  idRunning, idPause, currentProfile);
	        // ---- set the texts
	        if (views != null) {
	            int notificationMode = getNotificationMode(currentProfile);
	            if (notificationMode==CANCEL_CODE) {
	                notificationManager.cancel(notifID);
	                views = null;
	            } else {
	                // Priority is the value from getNotificationMode. Whether the notification is
	                // ongoing depends on the settings for this main type, whether a timer is
	                // active and the profile id.
	                notificationBuilder.setSmallIcon(getSmallIconResId())
	                    .setPriority(notificationMode)
	                    .setOngoing(Settings2.getInstance().isNotificationShown(mainType, activeRunning!=null, profileId))

	                    .setContent(views);

	            // Clicking on the profile button will take us back to the activity
	                ViewUtils.updateNotificationProfile(views, context, currentProfile);
	                

	                Intent intent = new Intent(context, ApplicationInititalizeActivity.class);
	                intent.putExtra("SessionType", type.ordinal());
		            intent.putExtra("ProfileId", currentProfile.getId());
	                // The parent activity's back stack is placed under the launched intent. The
	                // request code is unique per profile, and FLAG_UPDATE_CURRENT replaces the
	                // extras of an existing matching PendingIntent, so each profile's click
	                // carries its own ProfileId.
	                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    	        stackBuilder.addParentStack(ApplicationInititalizeActivity.class);
	    	        // Adds the Intent that starts the Activity to the top of the stack
	    	        stackBuilder.addNextIntent(intent);
	    	        PendingIntent resultPendingIntent =
	    	        		stackBuilder.getPendingIntent(
	    	        		        ViewUtils.buildUniqueId(getNotificationBaseId(), currentProfile.getId()) ,
	    	            			PendingIntent.FLAG_UPDATE_CURRENT
	    	        			);
	    	        views.setOnClickPendingIntent( R.id.ProfileImageView, resultPendingIntent);
	            }
	        }
        }
	    return views;
	}

	protected enum ProfileState {
		Running, Pause, Undefined,Running_Left,Running_Right,Stopped
	}


	/**
	 * Reads the stopped or running setting for this profile, depending on its cached state, and
	 * falls back to ViewUtils defaults. It then maps 0 to PRIORITY_HIGH, 1 to PRIORITY_MIN and any
	 * other value, such as 2, to CANCEL_CODE. An Undefined profile uses the running key.
	 */
	protected int getNotificationMode(EntryRecord profile) {
		int notificationMode;
		if (getProfileState(profile) == ProfileState.Stopped) {
			notificationMode = Settings2.getInstance().getIntOrDefault(getStoppedKeyPrefix() + profile.getId(), ViewUtils.getLayoutColumns());
		} else {
			notificationMode = Settings2.getInstance().getIntOrDefault(getRunningKeyPrefix() + profile.getId(), ViewUtils.getLayoutMode());
		}
		int priority = CANCEL_CODE;
		if (notificationMode ==  0) {
			priority = Notification.PRIORITY_HIGH;
		} else if (notificationMode ==  1) {
			priority = Notification.PRIORITY_MIN;
		}
		return priority;
	}

	/**
	 * Sets the views on the profile's cached builder and posts it; any exception is reported to
	 * the log instead of being thrown to the caller.
	 */
	protected void notifyProfile(Context context, RemoteViews views,int notificationId, long profileId){
		try {
			getNotificationBuilder(profileId).setContent(views);
			notificationManager.notify(notificationId, getNotificationBuilder(profileId).build());
		} catch (Exception e) {
			AppLogger
					.reportError(
							"WidgetCreatorAbstract",
							"notify exception: "
									+ e
									+ ":"
									+ (e == null ? "" : e
											.getMessage()));
		}
	}

    /**
     * Creates a builder once per profile and reuses it afterwards. A new builder gets a delete
     * intent to NotificationDeleteBroadcastReceiver carrying MainType and ProfileId. Its request
     * code is built from the main type code and profile id, so each profile's delete broadcast is
     * distinct.
     */
    protected NotificationCompat.Builder getNotificationBuilder(long profileId) {
            if (notificationBuilders.containsKey(profileId)) {
            	return notificationBuilders.get(profileId);
            } else {
            	NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getAppContext());
                notificationBuilders.put(profileId, builder);
                Intent delIntent = new Intent(MyApplication.getAppContext(), NotificationDeleteBroadcastReceiver.class);
                delIntent.putExtra("MainType", mainType.getCode());
	            delIntent.putExtra("ProfileId", profileId);
                int notifID = ViewUtils.buildUniqueId(mainType.getCode(), profileId);
				builder.setDeleteIntent(PendingIntent.getBroadcast(MyApplication
	                	.getAppContext(), notifID, delIntent, 0));
                return builder;
            }
    }

    /**
     * Checks the lists filled by collectDirtyProfiles in running, stopped, paused order; a profile
     * found in none of them, such as one never collected, is Undefined.
     */
    protected ProfileState getProfileState(EntryRecord entry) {
		if (runningProfiles.contains(entry)) {
			return ProfileState.Running;
		} else if (stoppedProfiles.contains(entry)) {
			return ProfileState.Stopped;
		} else if (pausedProfiles.contains(entry)) {
			return ProfileState.Pause;
		} else {
			return ProfileState.Undefined;
		}

	}
    
	public abstract void refresh();
	protected abstract void updateProfileWidget(Context ctx, EntryRecord profile);
	protected abstract void updateHomeWidget(Context ctx);
	protected abstract void refreshViews();
	protected abstract RemoteViews createRemoteViews(StartObject activeRunning, Context context,int idStopped, int idRunning, int idPause, EntryRecord profile);
	protected abstract void updateRunningProfile(StartObject running, EntryRecord profile, boolean updateGlobal,boolean changed);
	protected abstract void updatePausedProfile(Entry last, EntryRecord profile,boolean updateGlobal,boolean changed);
	protected abstract void updateStoppedProfile(Entry last, EntryRecord profile, boolean updateGlobal,boolean changed);
	protected abstract boolean hasChangedEntries();
	protected abstract String getStoppedKeyPrefix();
	protected abstract String getRunningKeyPrefix();
	protected abstract int getNotificationBaseId();
    protected abstract int getSmallIconResId();
	protected abstract String getVisibilityKey();
	protected abstract Intent getBaseIntent();
	
	
	/**
	 * Check active profile for changes and update notification/widget when
	 * necessary.
	 * 
	 */
	protected boolean refreshWidgetState(boolean force) {
	    boolean updated = false;
        if (!Navigator.getInstance().isBusy() && enabledProfiles != null) {
            // With force set and an adapter out of range, a full updateWidget with reload and
            // updateAll replaces the incremental path. Otherwise each enabled profile whose mode
            // is not CANCEL_CODE refreshes its notification, and then the active profile is
            // refreshed with updateGlobal true. A stopped active profile is refreshed only when
            // force is set, and it leaves updated unchanged.
            if (force && anyAdapterNeedsUpdate()) {
                // we need a full update, there are new items
                updated = updateWidget(true, true, "Update_Time");
            } else {
                for (EntryRecord currentProfile : enabledProfiles) {
                    if (getNotificationMode(currentProfile)!=CANCEL_CODE) {
                        // Once any profile is running or paused, updated stays true; the call is
                        // placed first so that every profile is still refreshed rather than
                        // skipped by short-circuiting.
                        updated = updateProfileNotification(currentProfile, force) || updated;
                    }
                }
                EntryRecord currentProfile = profileRepository.getProfile(Navigator
                        .getInstance().getActiveProfileId());
               
                if (currentProfile == null) {
                    return updated;
                }
                StartObject running = activityRepository.getStartObject(currentProfile.getId());
                if (running==null) {
                    if (force) {
                        updateStoppedProfile(activityRepository.getLatest(currentProfile.getId()), currentProfile, true,false);
                    }
                } else if(running.isPaused()) {
                    updatePausedProfile(activityRepository.getLatest(currentProfile.getId()), currentProfile, true,false);
                    updated = true;
                } else {
                    updateRunningProfile(running, currentProfile, true, false);
                    updated = true;
                }
            }
        }
        return updated;
	}

	/**
	 *
	 * @param currentProfile profile whose notification is updated
	 * @param force also update a stopped profile
	 * @return true if the profile is running or paused
	 */
    protected boolean updateProfileNotification(EntryRecord currentProfile, boolean force) {
        // Uses the cached lists rather than the repository, so the result reflects the last
        // collectDirtyProfiles pass. These per-profile calls pass updateGlobal false and changed
        // true.
        if (runningProfiles.contains(currentProfile)) {
            updateRunningProfile(activityRepository.getStartObject(currentProfile.getId()), currentProfile, false,true);
            return true;
        } else if (force && stoppedProfiles.contains(currentProfile)) {
            updateStoppedProfile(activityRepository.getLatest(currentProfile.getId()), currentProfile, false,true);
        } else if (pausedProfiles.contains(currentProfile)) {
            updatePausedProfile(activityRepository.getLatest(currentProfile.getId()), currentProfile, false,true);
            return true;
        }
        return false;
    }


	
}
