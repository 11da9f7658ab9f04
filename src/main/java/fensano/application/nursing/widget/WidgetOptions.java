package fensano.application.nursing.widget;

/**
 * Set of boolean widget options.
 */
public class WidgetOptions {

	/**
	 * All four flags start false in a fresh instance.
	 */
	public boolean enabled = false;

	public boolean compositeActive = false;

	public boolean profileChanged = false;

	public boolean becomingVisible = false;
}
