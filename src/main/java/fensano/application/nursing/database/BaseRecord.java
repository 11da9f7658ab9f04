package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

import java.util.Date;

/**
 * The record every saveEntry takes. An id below 0 means insert; connectionRef is the group
 * (composite) key, which a save may replace by a newly created one.
 */
public class BaseRecord {
	public long id;
	public long profileRef;
	public Date date;
	public EntryKind kind;
	public long connectionRef;

	public BaseRecord(long id, long profileRef, Date date, EntryKind kind, long connectionRef) {
		this.id = id;
		this.profileRef = profileRef;
		this.date = date;
		this.kind = kind;
		this.connectionRef = connectionRef;
	}
}
