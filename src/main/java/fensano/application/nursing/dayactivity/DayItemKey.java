/*
 * Identity key for a list row, built from a composite's id and kind. Equality and hashing use both
 * fields, so rows keep their identity when reloads replace the entry objects.
 */
package fensano.application.nursing.dayactivity;

import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.EntryKind;

/**
 * Represents a unique key for each item in the list adapter
 */

public class DayItemKey {

    private long entryId;
    private EntryKind entryType;

    public DayItemKey(CompositeEntry entry) {
        this.entryId = entry.getId();
        this.entryType = entry.getKind();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof DayItemKey) {
            DayItemKey other = (DayItemKey)o;
            // Two entries with the same id but different kinds are different keys.
            if (other.entryId == this.entryId && other.entryType == this.entryType)
                result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Example: id 7 with a kind code of 2 hashes to 31*7+2 = 219.
        return 31 * Long.hashCode(entryId) + entryType.getCode();
    }

    @Override
    public String toString() {
        return "" + entryType.getCode() + " - " + entryId;
    }
}
