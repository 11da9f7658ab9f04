/*
 * Declares a single callback that receives a sync operation, an entry id and a type string.
 */
package fensano.application.nursing.database;

public interface EntryChangeListener {
    void onEntryChanged(SyncOperation operation, long id, String type);
}
