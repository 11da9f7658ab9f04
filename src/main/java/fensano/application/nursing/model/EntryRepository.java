/*
 * Storage contract for entries: save a record with optional sync, find one by id and category or
 * by kind, remove, count, and list by user id.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.database.BaseRecord;

import java.util.List;

public interface EntryRepository {

	public long saveEntry(BaseRecord entry, boolean useSync);

	public Entry findEntry(long entryId, EntryType.Category entryType);

	public Entry findEntryOfType(long entryId, EntryKind kind);

	public void setSyncing(boolean syncing);

	public void removeEntry(long composition_ref, EntryKind kind);

	public int count();

	public List<Entry> listEntries(long user_id);
}
