/*
 * An IntervalRecord with an added amount; its constructor takes kind before the start time, while
 * IntervalRecord takes kind after the end time.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

import java.util.Date;

public class AmountIntervalRecord extends IntervalRecord {
	public double amount;

	public AmountIntervalRecord(long id, long profileId, EntryKind kind, Date startTime,
			Date endTime, long groupId, double amount) {
		super(id, profileId, startTime, endTime, kind, groupId);

		this.amount = amount;
	}
}
