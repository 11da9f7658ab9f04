/*
 * Orders entries by ascending start time and returns -1, 1 or 0, so entries with equal starts keep
 * the order that a stable sort gives them.
 */
package fensano.application.nursing.model;

import java.util.Comparator;

public class EntryStartComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByStart((Entry) o1, (Entry) o2);
    }

    public int compareByStart(Entry lhs, Entry rhs) {
        return (rhs.getStartTime().after(lhs.getStartTime()) ? -1 : (rhs.getStartTime().before(lhs.getStartTime()) ? 1 : 0));

    }
}
