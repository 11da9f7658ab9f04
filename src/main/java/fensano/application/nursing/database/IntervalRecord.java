package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

import java.util.Date;

/**
 * Adds an end time to EntryUpdate; groupId is the composite key the entry belongs to.
 */
public class IntervalRecord extends EntryUpdate {
	public Date endTime;

	public IntervalRecord(long id, long profileId, Date startTime, Date endTime,
			EntryKind kind, long groupId) {
		super(id, profileId, startTime, kind, groupId);
		this.endTime = endTime;
	}
}
