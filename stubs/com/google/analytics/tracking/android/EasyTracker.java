// Stand-in for com.google.analytics.tracking.android.EasyTracker of the Google Analytics v3 SDK for
// Android (not available from Maven). Only the members the app calls; it sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance = null;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        Log.d("EasyTracker", "activityStart " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.d("EasyTracker", "activityStop " + activity.getClass().getSimpleName());
    }

    public void send(Map<String, String> params) {
        Log.d("EasyTracker", "not sent: " + params);
    }
}
