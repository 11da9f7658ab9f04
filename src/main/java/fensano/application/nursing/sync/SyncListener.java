package fensano.application.nursing.sync;

/**
 * Helps to react on sync events.
 */
public interface SyncListener {
    public void onSyncStart();
    public void onSyncEnd();
}
