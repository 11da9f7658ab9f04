/*
 * Abstract base for a logged entry, holding its row id, profile id and kind. Subclasses supply the
 * start and end times, key, copy, serialization and description. From those the base derives the
 * elapsed time, the effective date, validation, the day-length check, equality and the hash code.
 * Settings2 decides whether time is measured from the start or the end.
 */
package fensano.application.nursing.model;

import android.text.format.DateUtils;

import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;

public abstract class Entry {
    protected EntryKind kind;
    protected final long rowId;
    protected final long profileId;

    protected Entry(long rowId, long profileId, EntryKind type) {

        this.rowId = rowId;
        this.kind = type;
        this.profileId = profileId;
    }

    /**
     * Copy constructor used by subclass copies; it takes only the ids and kind, and each subclass
     * copies its own fields.
     */
    protected Entry(Entry additionalEntry) {
        this.rowId = additionalEntry.getId();
        this.kind = additionalEntry.getKind();
        this.profileId = additionalEntry.getProfileId();
    }

    public abstract Date getStartTime();

    public abstract Date getEndTime();

    public long getProfileId() {
        return profileId;
    }

    public long getId() {
        return rowId;
    }

    public EntryKind getKind() {
        return kind;
    }

    public void setKind(EntryKind k) {
        this.kind = k;
    }

    public abstract String serialize();

    public abstract String getDescription();

    public String toString() {
        return "Entry (" + rowId + ") '" + kind + "':" + DateHelper.getInstance().formatDateWithMillis(getStartTime()) + " - " + DateHelper.getInstance().formatDateWithMillis(getEndTime());
    }

    public abstract long getKey();


    public abstract Entry copy();

    public long elapsedSecondsNow() {
        return elapsedSeconds(new Date());
    }

    /**
     * Measures from the end time when fromEnd is set, otherwise from the start time. The
     * general setting applies, except that pumping has its own setting and sleeping always
     * measures from the end. Integer division truncates, so 90 500 ms gives 90 s. A reference
     * earlier than the chosen time gives a negative result.
     */
    public long elapsedSeconds(Date reference) {
        boolean fromEnd = false;
        fromEnd = Settings2.getInstance().getBoolean(Settings2.KeyStartTimeAtEnd);
        if (getKind().getGroup() == Category.Pumping) {
            fromEnd = Settings2.getInstance().getBoolean(Settings2.KeyStartTimeAtEndPumping);
        } else if (getKind().getGroup() == Category.Sleeping) {
            fromEnd = true;
        }


        if (fromEnd) {
            return (reference.getTime() - getEndTime().getTime()) / 1000;
        } else {
            return (reference.getTime() - getStartTime().getTime()) / 1000;
        }

    }

    /**
     * Makes the same start-or-end choice as elapsedSeconds but returns the date itself: the
     * general setting, replaced by the pumping setting for Pumping and forced to the end for
     * Sleeping.
     */
    public Date getEffectiveDate() {
        boolean fromEnd = false;
        fromEnd = Settings2.getInstance().getBoolean(Settings2.KeyStartTimeAtEnd);
        if (getKind().getGroup() == Category.Pumping) {
            fromEnd = Settings2.getInstance().getBoolean(Settings2.KeyStartTimeAtEndPumping);
        } else if (getKind().getGroup() == Category.Sleeping) {
            fromEnd = true;
        }
        return fromEnd ? getEndTime() : getStartTime();
    }


    public boolean matchesKind(EntryKind type) {

        return getKind() == type;
    }

    /**
     * Two entries are equal when their kinds share a group and their row ids match, so a
     * Nursing_Left entry and a Feeding_Food entry with the same id are equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Entry) {
            Entry other = (Entry) obj;
            return other.getKind().getGroup() == getKind().getGroup() && other.getId() == getId();
        }
        return false;
    }

    public int hashCode() {
        // The id is narrowed to int and negatives become 0; the result is the type code followed
        // by that id in decimal, e.g. an EventEntry with id 42 gives "14"+"42" = 1442.
        int idx = (int) getId();
        if (idx < 0) idx = 0;


        return Integer.parseInt(typeCode(this) + "" + idx);
    }

    /**
     * Returns an empty OptionalIndex when the entry is valid, else the string resource of the
     * first failed check; a future time wins over a reversed range.
     */
    public OptionalIndex validate() {
        OptionalIndex idx = new OptionalIndex();
        Date start = getStartTime();
        Date end = getEndTime();
        Date now = new Date();

        if (start.after(now) || end.after(now)) {
            idx = new OptionalIndex(R.string.label_error_time_future);
        } else if (start.after(end)) {
            idx = new OptionalIndex(R.string.label_error_time_current_before);
        }
        return idx;
    }

    public boolean isWithinDay() {
        if (!validate().hasValue()) {
            Date start = getStartTime();
            Date end = getEndTime();
            // DateUtils.DAY_IN_MILLIS is 86 400 000 ms, so a span of exactly 24 hours still counts
            // as within a day; an invalid entry never does.
            if (end.getTime() - start.getTime() <= DateUtils.DAY_IN_MILLIS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the concrete class to a two-digit code for hashCode; composites are told apart by kind
     * (16 to 21), and anything unmatched is reported and keeps 99.
     */
    public static int typeCode(Entry ent) {
        int type = 99;
        if (ent instanceof FeedingEntry) type = 10;
        else if (ent instanceof BreastfeedingEntry) type = 11;
        else if (ent instanceof PumpingEntry) type = 12;
        else if (ent instanceof SleepingEntry) type = 13;
        else if (ent instanceof EventEntry) type = 14;
        else if (ent instanceof MeasurementEntry) type = 15;
        else if (ent instanceof CompositeEntry) {
            CompositeEntry comp = (CompositeEntry) ent;
            if (comp.getKind() == EntryKind.CompositeFood)
                type = 16;
            else if (comp.getKind() == EntryKind.CompositePumping)
                type = 17;
            else if (comp.getKind() == EntryKind.CompositeSleeping)
                type = 18;
            else if (comp.getKind() == EntryKind.CompositeEvent)
                type = 19;
            else if (comp.getKind() == EntryKind.CompositeMeasurement)
                type = 20;
            else if (comp.getKind() == EntryKind.CompositeRunning)
                type = 21;
            else AppLogger.reportError("Entry", "unknown entry for hash: " + ent);

        } else AppLogger.reportError("Entry", "unknown entry for hash: " + ent);
        return type;
    }
}
