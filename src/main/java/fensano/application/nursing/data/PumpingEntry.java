/*
 * A StartObject for pumping that records separate start times for the left and right side; its
 * kind is derived from which of these are set rather than stored.
 */
package fensano.application.nursing.data;

import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;

public class PumpingEntry extends StartObject {
	private Date leftStart = null;
	private Date rightStart = null;

	/**
	 * Always null, whatever setDate stored in the superclass.
	 */
	@Override
	public Date getDate() {
		return null;
	}

	@Override
	public String toString() {
		return "StartObjectPumping: " +
				"LeftStartTime = " + ((leftStart == null) ? "null" : DateHelper.getInstance().formatDateWithMillis(leftStart)) + ", " +
				"RightStartTime = " + ((rightStart == null) ? "null" : DateHelper.getInstance().formatDateWithMillis(rightStart));
	}

	public Date getLeftStart() {
		return leftStart;
	}

	public Date getRightStart() {
		return rightStart;
	}

	public void setLeftStart(Date time) {
		leftStart = time;
	}

	public void setRightStart(Date time) {
		rightStart = time;
	}

	// Kind is derived from which sides have been started
	@Override
	public EntryKind getKind() {
		// Example: only rightStart set gives Pumping_Right, and both set give Pumping_Both; a
		// value passed to setKind is ignored by this override.
		if (leftStart != null && rightStart != null) {
			return EntryKind.Pumping_Both;
		}
        else if (leftStart != null) {
			return EntryKind.Pumping_Left;
		}
		else if (rightStart != null) {
			return EntryKind.Pumping_Right;
		}
		else {
			return EntryKind.Undefined;
		}
	}
}
