/*
 * Builds the list-item data for a food row. A composite parent is expanded into its sorted
 * children and a single entry is wrapped in a one-element list, so one loop handles both cases.
 * Each child is adjusted and added to the row. Breastfeeding children add their span to the side
 * counts, and feeding children add their display amount to a per-food total keyed by description
 * and display category.
 */
package fensano.application.nursing.layout.items;

import fensano.application.nursing.R;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FeedingEntry;
import fensano.library.utilities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FoodLayout extends ListItemBuilder {
	
	public FoodLayout(BaseActivity context) {
		super(Category.Food, context);
	}
	
	@Override
	protected String formatLeft(String str) {
		return resources.getString(R.string.label_left) + "\n" + str;
	}

	@Override
	protected String formatRight(String str) {
		return resources.getString(R.string.label_right) + "\n" + str;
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
			Entry entry = entries.get(i);
			if (entry instanceof BreastfeedingEntry) {
				BreastfeedingEntry breastfeedingEntry = (BreastfeedingEntry)entry;				
				data.entries.add(adjustEntry(breastfeedingEntry, applyLastCollapsedPattern, applyFirstExpandedPattern));
				if (breastfeedingEntry.getKind() == EntryKind.Nursing_Left) {
					data.rightCount += breastfeedingEntry.getSpan(); 
				} else {
					data.leftCount += breastfeedingEntry.getSpan();
				}				
			} else if (entry instanceof FeedingEntry) {
				FeedingEntry feedingEntry = adjustEntry((FeedingEntry)entry, applyLastCollapsedPattern, applyFirstExpandedPattern);
				data.entries.add(feedingEntry);
				String foodTypeDescription = feedingEntry.getFoodDescription();
				SummaryKey key = new SummaryKey(foodTypeDescription, feedingEntry.toDisplayCategory(feedingEntry.getKind()), feedingEntry.getThemeColor());
				// Totals accumulate per key, so two formula feedings of 90 and 60 with the same
				// description give one total of 150. SummaryKey equality ignores the color
				// argument. Removing before the put makes the stored key the latest entry's key,
				// for maps that keep the first key object on a put, as HashMap does.
				double existingRowSum = data.typeTotals.containsKey(key) ? data.typeTotals.get(key) : 0;
				if (data.typeTotals.containsKey(key)) {
					data.typeTotals.remove(key);
				}
				data.typeTotals.put(key, existingRowSum + feedingEntry.getDisplayAmount());
			}
		}
		
		return data;
	}
	
}
