/*
 * Builds a name from the device's ANDROID_ID, an underscore and DateHelper's file stamp of the
 * current time.
 */
package fensano.application.nursing.sync;

import fensano.library.utilities.common.DateHelper;

import java.util.Date;

public class SyncNameFactory {
    public static String generateSyncName() {
        return SyncIdGenerator.getAndroidId() + "_" + DateHelper.getInstance().formatFileStamp(new Date());
    }
}
