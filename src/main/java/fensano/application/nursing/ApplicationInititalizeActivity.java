/*
 * Startup screen that resolves the active profile, applies language and theme, schedules
 * background work and then hands off to the Navigator before finishing itself. Callers reach it
 * through startInitActivity, which closes every open activity and passes the view and session as
 * enum ordinals in the intent. onResume runs initializeSession once, 100 ms after the first
 * resume. restoreDatabaseAndRestart instead overwrites the database file, resets the active
 * profile and widgets and ends the process. The light sensor started in onResume is read back in
 * initializeSession to pick the theme.
 */
package fensano.application.nursing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.LanguageManager;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.billing.ServiceConnectionFillDatabase;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.application.nursing.services.UpdateScheduler;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.ActivityStack;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.common.LightSensor;
import fensano.library.utilities.icons.ThemeManager;

import java.io.File;
import java.io.IOException;


public class ApplicationInititalizeActivity extends Activity {
    /**
     * Defaults used until initializeSession reads the intent extras.
     */
    private SessionType sessionType= SessionType.Nursing;
    private ViewType viewType = ViewType.DayView;
    /**
     * Guards onResume so that resuming this screen again does not run the startup sequence a
     * second time.
     */
    private boolean initStarted=false;

    private static boolean firstRun=true;



    public static void restoreDatabaseAndRestart(SessionType sessionType, ViewType viewType, File dbPath){
        // While busy, setActiveProfile below skips its ProfileUpdated notification; observers are
        // notified once, explicitly, after the flag is cleared.
        Navigator.getInstance().setBusy(true);
        ActivityStack.getInstance().finishAll();
        Context context= MyApplication.getAppContext();
        // The copy overwrites the database named Nursing in the app's database directory; a failed
        // copy is only logged, and the remaining steps still run against whatever file is there.
        File dbTarget = context.getDatabasePath("Nursing");


        try{
            FileHelper.copyFile(dbPath.getAbsoluteFile(),dbTarget);
        }catch(IOException e){
            AppLogger.reportError("ApplicationInititalizeActivity_DatabaseCopy","Cannot copy file: "+e.getMessage());
        }

        SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();
        EntryRecord profile = database.getOrCreateFirstProfile(false);
        Navigator.getInstance().setActiveProfile(profile.getId());

        WidgetManager.getInstance().cancelAll();

        Navigator.getInstance().setBusy(false);

        database.notifyObservers(EntryListener.Change.ProfileUpdated);
        database.notifyObservers(EntryListener.Change.FoodEntryChanged);
        WidgetManager.getInstance().buildGuiUpdate(true,true,"DatabaseReplace");


        // Ends the process after the notifications and widget update, so the next launch opens the
        // copied database from scratch.
        System.exit(0);
    }


    public static void startInitActivity(SessionType sessionType, ViewType viewType){
        ActivityStack.getInstance().finishAll();

        Context context= MyApplication.getAppContext();
        Intent initiaLizeIntent = new Intent(context,ApplicationInititalizeActivity.class);
        initiaLizeIntent.putExtra("ViewType",viewType.ordinal());
        initiaLizeIntent.putExtra("SessionType",sessionType.ordinal());
        // Needed because the activity is started from the application context rather than from an
        // activity.
        initiaLizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(initiaLizeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the start theme applies to the window being created.
        setTheme(R.style.MyApplicationStart);
        super.onCreate(savedInstanceState);
        LanguageManager.applyLanguage(this.getResources());
        setContentView(R.layout.screen_init);
        initStarted=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!initStarted){
            initStarted=true;
            LightSensor.getInstance().start(this);
            // Initialization runs on the main thread after 100 ms, so the light sensor collects
            // readings for at least that long before stopAndAverage.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializeSession();
                }
            }, 100);

        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while initializing
    }


    private void initializeSession(){
        sessionType = SessionType.fromOrdinal(getIntent().getIntExtra("SessionType",SessionType.Nursing.ordinal()));
        viewType = ViewType.fromOrdinal(getIntent().getIntExtra("ViewType",ViewType.DayView.ordinal()));

        // An explicit ProfileId extra wins; otherwise the stored active profile is used. If
        // neither yields a row, the first profile is fetched or created. Either way the result is
        // written back as the active profile.
        long profileId = getIntent().getLongExtra("ProfileId",-1);
        EntryRecord profile;
        if(profileId!=-1){
            profile = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(profileId);
        }else {
            profile = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(Navigator.getInstance().getActiveProfileId());
        }
        if(profile == null){
            profile = DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false);
            Navigator.getInstance().setActiveProfile(profile.getId());
        }else{
            Navigator.getInstance().setActiveProfile(profile.getId());
        }

        configureAnalytics();

        DatabaseRegistry.getInstance().getSqlDatabase().trimLogs();
        ThemeManager.onLightLevelChanged(LightSensor.getInstance().stopAndAverage());
        ThemeManager.getInstance().refreshTheme(true);
        ThemeColors.getInstance().reloadColors();

        // Alarms, backups, update checks and the service binding run 4 s later on the main thread,
        // after finish() below has already been called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TodoAlarmManager.getInstance().rescheduleAllAlarms();
                CopyDatabaseService.scheduleBackups();
                UpdateScheduler.getInstance().scheduleUpdate(true);
                ServiceConnectionFillDatabase licenseUpdateService = new ServiceConnectionFillDatabase();
                licenseUpdateService.bind();
            }
        }, 4000);


        // The AllView setting overrides the session from the intent; buildIntent may still fall
        // back to a single session if fewer than two are visible.
        if (Settings2.getInstance().getBoolean("AllView")) {
            Navigator.getInstance().start(this,viewType,SessionType.All);

         }else{
            Navigator.getInstance().start(this,viewType,sessionType);
        }


        // Removes the startup screen, so back navigation from the first view does not return here.
        finish();
    }

    public static void configureAnalytics(){
        // Tracking is on only when logging is enabled globally and the UseGoogleAnalytics setting
        // is true.
        if(MyApplication.loggingEnabled){
            AppLogger.setTrackingEnabled(Settings2.getInstance().getBoolean("UseGoogleAnalytics"));
        }else{
            AppLogger.setTrackingEnabled(false);
        }
    }
}
