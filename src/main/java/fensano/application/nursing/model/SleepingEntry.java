/*
 * A timed sleeping entry with type code 4. It adds only a description and an elapsed-time rule to
 * TimedEntry and serializes through the parent's seven-field line.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;

public class SleepingEntry extends TimedEntry {

    public SleepingEntry(long id, long parentId, Date startTime, Date endTime, EntryKind kind, long compositeId) {
        super(id, parentId, startTime, endTime, kind, compositeId);
    }

    public SleepingEntry(SleepingEntry entry) {
        super(entry);
    }

    @Override
    public Entry copy() {
        return new SleepingEntry(this);
    }

    @Override
    public long elapsedSeconds(Date currentDate) {
        // Elapsed time is counted from the end time, not the start. For example, a sleep ending at
        // 10:00 gives 1800 at 10:30. The end time must be non-null.
        return (currentDate.getTime() - getEndTime().getTime()) / 1000;
    }

    @Override
    public String getDescription() {
        return MyApplication.getAppContext().getResources().getString(R.string.label_addon_sleeping) + " " + DateHelper.getInstance().formatDateTime(startTime) + " - " + DateHelper.getInstance().formatDateTime(endTime);
    }

    @Override
    protected int typeCode() {
        return 4;
    }
}
