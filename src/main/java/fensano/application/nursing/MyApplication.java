/*
 * Application subclass that stores the application context in a static field at startup and
 * installs the crash reporter.
 */
package fensano.application.nursing;

import android.app.Application;
import android.content.Context;

import fensano.library.utilities.common.AppLogger;

public class MyApplication extends Application {
    public static Context appContext;
    public static boolean loggingEnabled=true;


    @Override
    public void onCreate() {
        // Assigned before any other component runs, so getAppContext is non-null afterwards.
        appContext = getApplicationContext();
        AppLogger.installCrashReporter();
    }

    // Used to get a context from a non-activity class
    public static Context getAppContext() {
        return appContext;
    }

}
