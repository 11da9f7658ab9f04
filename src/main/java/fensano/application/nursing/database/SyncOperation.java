/*
 * Operation kinds with the integer codes stored in SyncDirty.Type and written as the first field
 * of every sync line.
 */
package fensano.application.nursing.database;

public enum SyncOperation {
    UNKNOWN(0),
    ADD(1),
    DELETE(2),
    EDIT(3);
	
    private int value = -1;
    private SyncOperation(int value) {
            this.value = value;
    }
    public int getValue() {
            return value;
    }

    /**
     * Searches all constants; any unmatched code, e.g. 7, returns UNKNOWN instead of throwing.
     */
    public static SyncOperation fromValue(int value)   {

        SyncOperation[] vals = values();

        for(SyncOperation v : vals) {
            if(v.getValue() == value)   {
                return v;
            }
        }
        return SyncOperation.UNKNOWN;
    }
}
