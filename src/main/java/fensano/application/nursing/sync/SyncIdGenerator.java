/*
 * Produces sync ids prefixed with the device's ANDROID_ID, read once in the static initializer.
 * nextSyncId appends the current milliseconds and a per-process counter, e.g. "id_<millis>_0",
 * then "id_<millis>_1".
 */
package fensano.application.nursing.sync;

import android.provider.Settings;

import fensano.application.nursing.MyApplication;

import java.util.Date;

public class SyncIdGenerator {

    private static String androidId;
    private static long counter = 0;

    static {
        androidId = Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String nextSyncId() {
        Date d = new Date();

        // The counter keeps two ids from the same millisecond apart; it restarts at 0 with each
        // process.
        return androidId + "_" + new Date().getTime() + "_" + (counter++);
    }

    public static String getAndroidId() {
        return androidId;
    }
}
