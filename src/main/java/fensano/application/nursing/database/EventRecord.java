/*
 * Holds one profile event of kind Event with its event type id and amount; the record's own id is
 * also passed as the base record's last argument.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

import java.util.Date;

public class EventRecord extends BaseRecord {
    public long eventTypeId;
    public double amount;

    public EventRecord(long id, long profileId, Date time, long eventTypeId, double amount) {
        super(id, profileId, time, EntryKind.Event, id);
        this.eventTypeId = eventTypeId;
        this.amount = amount;
    }
}
