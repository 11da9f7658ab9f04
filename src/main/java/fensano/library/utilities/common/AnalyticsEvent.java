/*
 * Holds two strings that AnalyticsTracker queues and later joins with a hyphen into one event
 * label.
 */
package fensano.library.utilities.common;

public class AnalyticsEvent {
	private String first = "";
	private String second = "";
	
	public AnalyticsEvent(String first, String second) { 
		this.first = first;
		this.second = second;
	}
	
	public String getSecond() {
		return second;
	}
	
	public String getFirst() {
		return first;
	}
}
