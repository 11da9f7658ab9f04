/*
 * Groups several entries into one and takes its time span from the children, which are kept in
 * start order. Each addChild re-sorts the list with EntryStartComparator, so the first child gives
 * the start time and the child that starts last gives the end time. With no children both times
 * are null and elapsed time is 0.
 */
package fensano.application.nursing.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CompositeEntry extends Entry {
    /**
     * Kept sorted by start time; getChildren hands out a copy, so callers cannot change the order.
     */
    private List<Entry> children = new ArrayList<>();
    private boolean expanded = false;
    private boolean locked = false;

    public CompositeEntry(long rowId, long profileId, EntryKind type) {
        super(rowId, profileId, type);

    }

    public CompositeEntry(CompositeEntry additionalEntry) {
        super(additionalEntry);

    }

    @Override
    public Entry copy() {
        return new CompositeEntry(this);
    }

    @Override
    public Date getStartTime() {
        if (children.isEmpty()) return null;
        return children.get(0).getStartTime();
    }

    @Override
    public Date getEndTime() {

        if (children.isEmpty()) return null;
        return children.get(children.size() - 1).getEndTime();

    }

    public void addChild(Entry ent) {
        children.add(ent);
        Collections.sort(children, new EntryStartComparator());
    }

    public List<Entry> getChildren() {
        return new ArrayList<>(children);
    }

    public void setExpanded(boolean set) {
        this.expanded = set;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String serialize() {
        return "";
    }

    @Override
    public String getDescription() {
        String str = "";
        for (Entry ent : children) {
            str += ent.getDescription() + "\n";
        }
        return str;
    }

    @Override
    public long getKey() {
        return getId();
    }

    @Override
    public boolean matchesKind(EntryKind type) {
        // Matches if any child has the kind; the composite's own kind is not checked.
        for (Entry ent : children) {
            if (ent.getKind() == type) return true;
        }
        return false;
    }

    @Override
    public long elapsedSeconds(Date now) {
        // Guards the base calculation, which would dereference the null times of an empty
        // composite.
        if (children.isEmpty()) return 0;
        return super.elapsedSeconds(now);
    }

    public void setLocked(boolean b) {
        this.locked = b;
    }

    public boolean isLocked() {
        return locked;
    }
}
