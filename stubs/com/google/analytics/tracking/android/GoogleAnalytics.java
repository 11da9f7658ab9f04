// Stand-in for com.google.analytics.tracking.android.GoogleAnalytics of the Google Analytics v3 SDK
// for Android (not available from Maven). Only the members the app calls; it sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance = null;
    private boolean appOptOut = false;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }
}
