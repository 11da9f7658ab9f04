/*
 * Builds list rows for sleeping and crying entries. The children of a composite are sorted,
 * adjusted and counted by span. Each row's diff view shows the gap to the next sleep found further
 * down the expanded list.
 */
package fensano.application.nursing.layout.items;

import android.view.View;

import fensano.application.nursing.R;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.SleepingEntry;
import fensano.library.utilities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SleepingLayout extends ListItemBuilder {
    public SleepingLayout(BaseActivity context) {
        super(Category.Sleeping, context);
    }

    @Override
    protected ItemLayoutData buildItemData(
            Entry parentEntry, boolean applyLastCollapsedPattern, boolean applyFirstExpandedPattern) {
        ItemLayoutData data = new ItemLayoutData();
        List<Entry> entries;
        if (parentEntry instanceof CompositeEntry) {
            entries = sortChildren((CompositeEntry)parentEntry);
        } else {
            entries = new ArrayList<Entry>();
            entries.add(parentEntry);
        }
        data.sourceEntries = entries;

        for (int i = 0; i < entries.size(); i++) {
            SleepingEntry entry = (SleepingEntry)entries.get(i);
            data.entries.add(adjustEntry(entry, applyLastCollapsedPattern, applyFirstExpandedPattern));

            if (entry.getKind() == EntryKind.Sleeping) {
                data.rightCount += entry.getSpan();
            } else {
                data.leftCount += entry.getSpan();
            }
        }

        return data;
    }

    /**
     * Only a sleeping entry or a running composite gets a successor. The scan then returns the
     * first later entry of either kind and skips all others. With sleep, crying, sleep at
     * positions 0 to 2, position 0 yields the entry at 2. No match, or a start entry that is not a
     * sleep, gives null.
     */
    public Entry findNextSleep(List<Entry> expandedEntries, Entry currentEntry, int currentPosition) {	
		if (currentEntry.matchesKind(EntryKind.Sleeping) || currentEntry.getKind() == EntryKind.CompositeRunning) {
			int nextPosition = currentPosition + 1;
			while (nextPosition < expandedEntries.size()) {
				Entry nextEntry = expandedEntries.get(nextPosition);					
				if (nextEntry.matchesKind(EntryKind.Sleeping) || 
					nextEntry.getKind() == EntryKind.CompositeRunning) {
					return nextEntry;
				}
				nextPosition++;
			}
		}
		return null;
	}    
	
    @Override
    protected String formatLeft(String str) {
        return resources.getString(R.string.label_sleeping) + "\n" + str;
    }

    @Override
    protected String formatRight(String str) {
        return resources.getString(R.string.label_crying) + "\n" + str;
    }	
    
    @Override
    protected void bindDiffRow(ItemLayoutData itemData, Entry entry, View rowView, int position) {
    	// The base diff binding runs first. Then the left sum diff view is bound from this entry
    	// to the next sleep, with no second entry and with position 0 flagged as the first row.
    	super.bindDiffRow(itemData, entry, rowView, position);
    	bindDiffView(
    		rowView, entry, findNextSleep(itemData.entries, entry, position), 
    		null, 
    		position == 0,
    		position == itemData.entries.size(),    		
    		R.id.DiffViewSumLeft
    	);
    }	

}
