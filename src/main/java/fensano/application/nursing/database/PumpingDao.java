/*
 * Declares the pumping-specific operations on top of EntryRepository. These are per-profile
 * lookups of the first, latest, latest-ending and last-before entries, listings by profile, by
 * date and for a day, the list of entry dates, the running start object, and an update of a stored
 * timer start time.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRepository;

import java.util.Date;
import java.util.List;

/**
 * Pumping queries take a profile id. getStartObject returns the running timer, not a finished
 * session.
 */
public interface PumpingDao extends EntryRepository {

    Entry getLastBefore(long profileId, Date relativeToTime);

    fensano.application.nursing.data.StartObject getStartObject(long profileRef);
    Entry getFirst(long profileId);

    Entry getLatestEnd(long profileId);

    List<Entry> listByProfile(long profileId);

    List<Entry> listByDate(long profileId, Date relativeFromDay);

    List<Entry> listForDay(long profileId);

    Entry getLatest(long profileId);

    List<Date> listDates(long profileId);

    void updateStartTime(long startTime, int requestCode, EntryKind entryType, long profileId);
}
