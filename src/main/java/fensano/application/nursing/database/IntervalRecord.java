package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

import java.util.Date;

/**
 * Adds an end time to BaseRecord; groupId is the composite key the entry belongs to.
 */
public class IntervalRecord extends BaseRecord {
	public Date endTime;

	public IntervalRecord(long id, long profileId, Date startTime, Date endTime,
			EntryKind kind, long groupId) {
		super(id, profileId, startTime, kind, groupId);
		this.endTime = endTime;
	}
}
