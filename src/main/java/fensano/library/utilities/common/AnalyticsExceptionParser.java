/*
 * Formats an uncaught exception's thread and stack trace into the analytics description, reporting
 * the same text as an error before returning it.
 */
package fensano.library.utilities.common;

import com.google.analytics.tracking.android.ExceptionParser;

public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable t) {

		String description = ExceptionFormatter.formatThrowable(threadName, t);
		AppLogger.reportError("AnalyticsExceptionParser", description);
		return description;	
	}

}
