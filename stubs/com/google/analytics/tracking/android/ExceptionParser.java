// Stand-in for com.google.analytics.tracking.android.ExceptionParser of the Google Analytics v3 SDK
// for Android (not available from Maven).
package com.google.analytics.tracking.android;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
