/*
 * Combines the per-category tables of the shared DatabaseRegistry to answer questions across
 * several categories at once: the earliest or latest entry, a merged sorted list, a sync flag and
 * a total count. Each method looks up the table for each category on every call and uses the
 * result directly. Every category passed in must therefore be one that the registry maps.
 */
package fensano.application.nursing.data;

import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryStartComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntryRouter {

	public EntryRouter() {
	}

	/**
	 * Takes an entry only when its start is strictly before the best so far, so when start times
	 * are equal the category earlier in the array wins.
	 */
	public Entry findEarliest(long profileId, Category[] types) {
		Entry result = null;
		for (Category type : types) {
			Entry actual = DatabaseRegistry.getInstance().getEntryTable(type).getFirst(profileId);
			if (	actual != null &&
					(result == null || actual.getStartTime().before(result.getStartTime()))) {
				result = actual;
			}
		}
		return result;
	}

    /**
     * Compares by end time rather than start time; ties keep the earlier category.
     */
    public Entry findLatest(long profileId, Category[] types) {
        Entry result = null;
        for (Category type : types) {
            Entry actual = DatabaseRegistry.getInstance().getEntryTable(type).getLatest(profileId);
            if (	actual != null &&
                    (result == null || actual.getEndTime().after(result.getEndTime()))) {
                result = actual;
            }
        }
        return result;
    }


    public List<Entry> getEntries(long profileId, Category[] types) {
        List<Entry> entries = new ArrayList<>();
        for (Category type : types) {
            List<Entry> actual = DatabaseRegistry.getInstance().getEntryStore(type).listEntries(profileId);
            entries.addAll(actual);
        }
        Collections.sort(entries, new EntryStartComparator());
        return entries;
    }

    public void setSynced(Category[] types, boolean value) {
        for (Category type : types) {
            DatabaseRegistry.getInstance().getEntryStore(type).setSyncing(value);
        }
    }

	/**
	 * Counts every Category except Undefined, so each other value needs a store in getEntryStore.
	 */
	public int countEntries() {
		int result = 0;
		for (Category type : Category.values()) {
			if (type != Category.Undefined) {
				result += DatabaseRegistry.getInstance().getEntryStore(type).count();
			}
		}
		return result;
	}
}
