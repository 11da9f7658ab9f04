package fensano.application.nursing.widget;

/**
 * Set of boolean widget options: per widget, whether its profile is running or paused.
 */
public class WidgetOptions {

	/**
	 * All four flags start false in a fresh instance.
	 */
	public boolean nursingState = false;

	public boolean sleepingState = false;

	public boolean pumpingState = false;

	public boolean eventState = false;
}
