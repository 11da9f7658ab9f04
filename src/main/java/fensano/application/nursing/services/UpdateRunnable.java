/*
 * Drives a self-rescheduling one-second GUI tick. Each run rebuilds the widget refresh only while
 * the screen is on, notifies the ListenerHub listeners, then reposts itself only if shouldUpdate
 * finds a running action worth showing. startUpdating is the entry point: it cancels any pending
 * tick, builds either a full or a plain widget update, runs a first tick at once when shouldUpdate
 * agrees, and always notifies listeners with true. The Handler is created in the constructor, so
 * it is bound to the looper of the thread that constructs this object.
 */
package fensano.application.nursing.services;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.widget.WidgetManager;
import fensano.application.nursing.widget.WidgetOptions;
import fensano.library.utilities.common.AppLogger;

public class UpdateRunnable implements Runnable {

    private final long intervalMillis = 1000;
    private Handler handler;
    private PowerManager powerManager = null;

    public UpdateRunnable() {
        handler = new Handler();
        powerManager = (PowerManager) MyApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
    }

    /*Runnable Interface*/
    @Override
    public void run() {

        WidgetOptions guiOptions = null;

        // With the screen off guiOptions stays null, so shouldUpdate can then only keep the tick
        // alive through the databases' start objects.
        if (powerManager.isScreenOn()) {
            guiOptions = WidgetManager.getInstance().buildGuiRefresh(false);
        }

        //update listeners with time information
        ListenerHub.getInstance().notifyListeners(false);

        // Removing first keeps at most one pending post of this runnable, even when run is called
        // directly from startUpdating while a tick is still queued.
        handler.removeCallbacks(this);
        if (shouldUpdate(guiOptions))
            handler.postDelayed(this, intervalMillis);
    }

    /**
     * Guess if updating gui would make sense (if there are running actions)
     *
     * @param guiOptions result from WidgetManager
     * @return true if it was detected that there are changes that need to be shown
     */
    private boolean shouldUpdate(WidgetOptions guiOptions) {

        boolean shouldUpdate = false;

        // A category is examined only when its interval setting is UpdateIntervalNever; with any
        // other interval that category never keeps the tick alive here.
        if (Settings2.getInstance().getInt("UpdateIntervalFood") == Settings2.UpdateIntervalNever) {
            shouldUpdate = (guiOptions != null && guiOptions.nursingState)
                    || FoodEntryDatabase.getInstance().findStartObject(Navigator.getInstance().getActiveProfileId()) != null;
        }

        // Later categories are skipped once an earlier one has already asked for an update, so the
        // database lookups after it are not run.
        if (!shouldUpdate
                && Settings2.getInstance().getInt("UpdateIntervalSleeping") == Settings2.UpdateIntervalNever) {
            shouldUpdate = (shouldUpdate || (guiOptions != null && guiOptions.sleepingState))
                    || SleepingDatabase.getInstance().getStartObject(Navigator.getInstance().getActiveProfileId()) != null;

        }

        if (!shouldUpdate
                && Settings2.getInstance().getInt("UpdateIntervalPumping") == Settings2.UpdateIntervalNever) {
            // The pumping check compares the start times with null rather than with an empty
            // result, so any non-null return keeps the tick running.
            shouldUpdate = (shouldUpdate || (guiOptions != null && guiOptions.pumpingState))
                    || PumpingDatabase.getInstance().getStartTimes(Navigator.getInstance().getActiveProfileId()) != null;

        }

        return shouldUpdate;
    }

    public void startUpdating(boolean inverse) {
        //don't start timer if there are no running food entries or it is disabled by options
        handler.removeCallbacks(this);
        WidgetOptions options;

        if (inverse) {
            options = WidgetManager.getInstance().buildGuiUpdateNoPc(true, "UpdateRunnable_startUpdating");
        } else {
            options = WidgetManager.getInstance().buildGuiRefresh(true);
        }

        boolean shouldUpdate = shouldUpdate(options);
        // run rebuilds the refresh and reposts itself; when shouldUpdate is false, the tick stays
        // cancelled by the removeCallbacks above.
        if (shouldUpdate) run();

        ListenerHub.getInstance().notifyListeners(true);

        AppLogger.logMessageFor(this, "startUpdating -> start updating thread: " + shouldUpdate);
    }
}
