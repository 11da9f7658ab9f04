package fensano.application.nursing.exchange;

/**
 * Check whether a long running process should be stopped by user:
 */
public interface CancelCheck {

	/**
	 * Check whether an export or import should be stopped by the user
	 * @return true: stop process
	 */
	boolean isStopRequested();
}
