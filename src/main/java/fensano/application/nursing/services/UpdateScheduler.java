/*
 * Lazily created singleton that ties repository changes and settings changes to GUI updating.
 * getInstance constructs it and then calls initialize, which registers it as repository observer
 * and settings listener, forces one update and starts or stops GuiUpdateService. Every repository
 * change calls scheduleUpdate(true), which hands the work to UpdateRunnable.startUpdating, while a
 * settings change only rebuilds the widget GUI.
 */
package fensano.application.nursing.services;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.common.AppLogger;

public class UpdateScheduler implements EntryListener, Refreshable {

    private static UpdateScheduler instance = null;

    private SqlDatabase repository;

    private UpdateRunnable updateRunnable;

    private UpdateScheduler() {
        repository = DatabaseRegistry.getInstance().getSqlDatabase();
        updateRunnable = new UpdateRunnable();
    }

    public static synchronized UpdateScheduler getInstance() {
        if (instance == null) {
            instance = new UpdateScheduler();
            // initialize runs once, right after construction, inside the synchronized getInstance,
            // so the registrations happen exactly once per process.
            instance.initialize();
        }

        return instance;
    }

    private void initialize() {
        repository.addObserver(this);
        Settings2.getInstance().addListener(this);
        onSessionChanged(Change.FoodEntryChanged);

        refreshUpdateService();
    }

    public void refreshUpdateService() {
        // The flag is true only when all three intervals are weekly and sync is off; in that case
        // the service is stopped, in every other combination it is started.
        boolean serviceIsActive = (Settings2.getInstance().getInt("UpdateIntervalFood") == Settings2.UpdateIntervalWeekly) &&
                (Settings2.getInstance().getInt("UpdateIntervalPumping") == Settings2.UpdateIntervalWeekly) &&
                (Settings2.getInstance().getInt("UpdateIntervalSleeping") == Settings2.UpdateIntervalWeekly) &&
                !SyncDatabase.getInstance().isSyncEnabled();

        if (serviceIsActive) {
            GuiUpdateService.stop();
            AppLogger.logMessageFor(this, "updating deactivated -> don't start service");
        } else {
            GuiUpdateService.start();
            AppLogger.logMessageFor(this, "updating activated -> start service");
        }
    }


    /*EntryListener Interface*/
    @Override
    public void onSessionChanged(EntryListener.Change change) {
        // The kind of change is ignored: every change triggers the full update path with inverse
        // set to true.
        scheduleUpdate(true);
    }

    /*Refreshable Interface*/
    @Override
    public void updateLayout() {
        // A settings change only rebuilds the GUI; it does not restart the tick of the update
        // runnable.
        WidgetManager.getInstance().buildGuiUpdateNoPc(true, "TimeUpdater_optionsChanged");
    }

    /**
     * rebuild the gui and start/stop the refreshing thread
     *
     * @param inverse selects the full gui update instead of a plain refresh
     */
    public void scheduleUpdate(boolean inverse) {
        updateRunnable.startUpdating(inverse);
    }
}
