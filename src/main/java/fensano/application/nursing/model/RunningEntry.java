/*
 * Presents a StartObject as a composite entry of kind CompositeRunning with id -1. Its date serves
 * as both the start time and the end time, and the entry has no children. elapsedSeconds measures
 * from that date to a given time.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.data.StartObject;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RunningEntry extends CompositeEntry {

    private StartObject source = null;

    public RunningEntry(StartObject entry) {
        super(-1, entry.getProfileId(), EntryKind.CompositeRunning);

        source = entry;
    }

    @Override
    public Date getStartTime() {
        return source.getDate();
    }

    @Override
    public Date getEndTime() {
        return source.getDate();
    }

    @Override
    public String toString() {
        // toString handles a null date, but getStartTime and elapsedSeconds need the source date
        // to be non-null.
        return "RunningEntry: " + (source.getDate() == null ? "null" : DateHelper.getInstance().formatDateTimeSeconds(source.getDate()));
    }

    public StartObject getSource() {
        return source;
    }

    @Override
    public List<Entry> getChildren() {
        // A new empty list is returned on each call, so anything added to it is not kept.
        return new ArrayList<Entry>();
    }

    @Override
    public long elapsedSeconds(Date currentDate) {
        // Integer division truncates toward zero, so a gap of 2999 ms gives 2 seconds.
        return (currentDate.getTime() - getStartTime().getTime()) / 1000;
    }
}
