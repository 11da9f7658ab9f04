/*
 * Turns exceptions into multi-line text made of the stack depth, the class name, the message and
 * one stack frame per line, and sends it to AppLogger. Also renders a grid cell index as H and Q
 * numbers.
 */
package fensano.library.utilities.common;

public class ExceptionFormatter {
	
	public static void logException(Exception e) {
		String text = formatException(e);
		AppLogger.logError(text);
	}
	
	public static String formatThrowable(String threadName, Throwable e) {

		StackTraceElement elements[] = e.getStackTrace();
		String text = "Throwable(" + elements.length + "):" + "\n" + e.getClass().getSimpleName() + " : " + e + "\n";
		text += "Thread: " + threadName + "\n";
		for (int i = 0; i < elements.length; ++i) {
			text += elements[i].toString() + "\n";
		}
		return text;
	}

	public static String formatException(Exception e) {

		StackTraceElement elements[] = e.getStackTrace();
		String text = "Exception(" + elements.length + "):" + "\n" + e.getClass().getSimpleName() + " : " + e + "\n";
		for (int i = 0; i < elements.length; ++i) {
			text += elements[i].toString() + "\n";
		}
		return text;
	}

	/**
	 * Splits the index into groups of four, so cell 9 gives "H2 Q1".
	 */
	public static String formatGridCell(int cell) {
		int rows = cell / 4;
		int cols = cell - (rows * 4); 
		return "H" + rows + " Q" + cols; 
	}
}
