/*
 * Immutable holder pairing a row id, a SyncOperation, a text and a time, all fixed at
 * construction.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.database.SyncOperation;

import java.util.Date;

public class PendingEntry {
    private final Date time;
    private final SyncOperation owner;
    private final String text;
    private final long rowId;


    public PendingEntry(long rowId, SyncOperation owner, String text, Date time) {
        this.owner = owner;
        this.text = text;
        this.time = time;
        this.rowId = rowId;
    }

    public String getText() {
        return text;
    }

    /**
     * Autoboxes the primitive row id into a Long.
     */
    public Long getNumericId() {
        return rowId;
    }

    public SyncOperation getOwner() {
        return owner;
    }
}
