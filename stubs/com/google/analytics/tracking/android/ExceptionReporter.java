// Stand-in for com.google.analytics.tracking.android.ExceptionReporter of the Google Analytics v3 SDK
// for Android (not available from Maven). It reports nothing: it formats the crash through the
// parser, logs it and hands the exception on to the original handler.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler originalHandler;
    private ExceptionParser exceptionParser = null;

    public ExceptionReporter(EasyTracker tracker, GAServiceManager serviceManager,
                             Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.originalHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser parser) {
        this.exceptionParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description = exceptionParser != null
                ? exceptionParser.getDescription(thread == null ? null : thread.getName(), throwable)
                : String.valueOf(throwable);
        Log.e("ExceptionReporter", "not sent: " + description);
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
