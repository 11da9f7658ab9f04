/*
 * Builds list rows for pumping sessions. buildItemData flattens a composite into its sorted
 * children and adjusts each one. It sums spans into the side counts and pumped amounts into the
 * side durations, which formatDuration then prints as amounts. createRow builds a summary row for
 * a single pumping item, with extra handling when both sides are pumped.
 */
package fensano.application.nursing.layout.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.PumpingEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.icons.ColorIconFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PumpingLayout extends ListItemBuilder {
	
	public PumpingLayout(BaseActivity context) {
		super(Category.Pumping, context);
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
	protected String formatDuration(double duration) {
		return PumpingEntry.formatAmount(duration);
	}
	
	@Override
	protected ItemLayoutData buildItemData(
		Entry parentEntry, boolean applyLastCollapsedPattern, boolean applyFirstExpandedPattern) {
		// A locked composite never gets the last-collapsed pattern, whatever the caller asked for.
		if (parentEntry instanceof CompositeEntry && ((CompositeEntry)parentEntry).isLocked()) {
			applyLastCollapsedPattern = false;
		}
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
			// The cast assumes every child of a pumping parent is a PumpingEntry; any other entry
			// type throws ClassCastException here.
			PumpingEntry entry = (PumpingEntry)entries.get(i);
			data.entries.add(adjustEntry(entry, applyLastCollapsedPattern, applyFirstExpandedPattern));
			
			if (entry.getKind() == EntryKind.Pumping_Left) {
				data.rightCount += entry.getSpan();
				data.leftDuration += entry.getAmount();
			} else {
				data.leftCount += entry.getSpan();
				data.rightDuration += entry.getAmount();
			}
		}
		
		return data;
	}
	
	public DayRowViews createRow(
        ViewGroup parent,
        CompositeEntry parentEntry,
		fensano.application.nursing.data.PumpingEntry item) {
		DayRowViews daysRowViews = null;
		
		if (item.getKind() == EntryKind.Pumping_Both) {
            // For both sides, the base row is first built as a left-side row from the left start
            // time. The icon, the right-side text and the time are then overwritten below.
            daysRowViews = super.createSummaryRow(parent, parentEntry, resources.getString(R.string.label_left), resources.getString(R.string.label_right), item.getLeftStart(), EntryKind.Pumping_Left, "", "", 0);
			View rowView = daysRowViews.getRowView();
            ImageView iconView = (ImageView) rowView.findViewById(R.id.Icon);
			List<EntryKind> entryKindsForIcon = new ArrayList<EntryKind>();
			entryKindsForIcon.add(EntryKind.Pumping_Left);
			entryKindsForIcon.add(EntryKind.Pumping_Right);
			ColorIconFactory.setCategoriesIcon(true, iconView, entryKindsForIcon);
			TextView sumRightTextView = (TextView) rowView.findViewById(R.id.SumRight);
			// The right-side text is a running timer of the seconds elapsed from the right start
			// until now, so it reflects only the moment the row is built.
			String rightText =
                    resources.getString(R.string.label_right) + "\n" +
                            DateHelper.formatDurationSeconds(DateHelper.secondsBetweenRaw(item.getRightStart(), new Date()), true);
			sumRightTextView.setText(rightText);
			TextView timeView = ((TextView) rowView.findViewById(R.id.DateTime));
			Date leftStart = item.getLeftStart();
			Date rightStart = item.getRightStart();
			Date showDateTime = null;
			// Shows the earlier of the two starts: a left start at 10:05 and a right start at
			// 10:00 show 10:00. Equal times or a missing right start show the left one.
			if (leftStart == null) {
				showDateTime = rightStart;
			} else {
				if (rightStart == null || !rightStart.before(leftStart)) {
					showDateTime = leftStart;
				} else {
					showDateTime = rightStart;
				}
			}
			timeView.setText(DateHelper.getInstance().formatTime(showDateTime));
		} else {
			// A single-side item uses that side's start time and its own kind.
			daysRowViews = super.createSummaryRow(
				parent, parentEntry, 
				resources.getString(R.string.label_left), resources.getString(R.string.label_right), 
				item.getKind() == EntryKind.Pumping_Left ? item.getLeftStart() : item.getRightStart(), 
				item.getKind(),
				"", "", 0d);
		}
		return daysRowViews;
	}

}
