// Stand-in for com.google.analytics.tracking.android.GAServiceManager of the Google Analytics v3
// SDK for Android (not available from Maven). Only the members the app calls; it dispatches nothing.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static GAServiceManager instance = null;

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }
}
