/*
 * Abstract base that turns entries into day-list rows. createCompositeRow inflates a general row
 * and calls bindDataView, which asks the subclass's buildItemData for counts, durations and
 * entries. When there are several entries, it nests a data view per entry separated by diff rows.
 * fillItemViews then sets icons, selection and click handlers, the side sums, and a sorted panel
 * of per-item totals. Expand state, comments, an optional date and the time gap to a neighbouring
 * entry are bound afterwards. Handlers share SelectionManager state and each composite's expanded
 * flag.
 */
package fensano.application.nursing.layout.items;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.actions.SelectionManager;
import fensano.application.nursing.activities.edit.EditEntryActivity;
import fensano.application.nursing.activities.edit.EditRunningEntryActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.model.SleepingEntry;
import fensano.application.nursing.model.Tag;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.StatusDisplay;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ListItemBuilder {
    // Data
    protected CompositeDatabase commentSource;
    /**
     * createCompositeRow checks this table for a stored start object for the entry's profile
     * before showing a diff.
     */
    protected PumpingDao entryLookup;

    // Bookkeeping
    protected Resources resources = null;
    
    // Interface communication
    protected BaseActivity context; 
    
    // Constructor
    public ListItemBuilder(Category category, BaseActivity context) {
        this.context = context;
        // bindComments reads each composite's comments from this per-category database.
        commentSource = DatabaseRegistry.getInstance().getCompositeDatabase(category);
        entryLookup = DatabaseRegistry.getInstance().getEntryTable(category);
        this.resources = MyApplication.getAppContext().getResources();
    }
    
    //
    // Creates a list item
    //
    public DayRowViews createCompositeRow(ViewGroup parentView, CompositeEntry entry, CompositeEntry rightSource, 
        CompositeEntry leftSource, boolean adjust, boolean first, boolean last, boolean includeDate, boolean coarse) {
        ThemeManager tm = ThemeManager.getInstance();
        
        // Create the row view
        ViewGroup rowView = (ViewGroup) tm.inflateLayout(R.layout.listitem_general, parentView, false);
        
        // Create the view definition
        DayRowViews views = new DayRowViews(rowView);
        
        // Bind the data view.
        View outerView = rowView.findViewById(R.id.OuterView);
        // bindDataView fills the outer data view; child views are registered in views only at this
        // top level.
        this.bindDataView(outerView, entry, adjust, views, coarse);
        
        // Set the expand state
        bindExpandState(rowView, entry);
        
        // Set the comments
        bindComments(rowView, entry);
        
        // Check if the day should even be displayed.
        // Locked entries without a matching stored entry show the date instead of the diff.
        boolean dateDisplayed = includeDate;
        boolean diffDisplayed = true;
        // dateDisplayed starts from includeDate, and only this locked case forces it on. Otherwise
        // the caller decides whether the date shows.
        if (entry.isLocked() && entryLookup.getStartObject(entry.getProfileId()) == null) {
            dateDisplayed = true;
            diffDisplayed = false;
        }
        
        // Set the date.
        if (dateDisplayed) {
            // Set the date.
            TextView dateView = (TextView) rowView.findViewById(R.id.OuterDateView);
            dateView.setText(DateHelper.getInstance().formatDate(entry.getStartTime()));
            dateView.setVisibility(View.VISIBLE);
            
            // Turn on the line.
            View lineView = rowView.findViewById(R.id.LineOuterDateView);
            lineView.setVisibility(View.VISIBLE);
        }
        
        // bindDiffView measures against rightSource, or against leftSource when last is true. A
        // null partner leaves the diff text empty.
        if (diffDisplayed) {
            // Set the diff data.
            bindDiffView(rowView, entry, rightSource, leftSource, first, last, R.id.OuterDiffViewRight);
        }

        return views;
    }
    
    /**
     * Builds a standalone row for one kind from summaries the caller has already formatted, using
     * infoSet as the shown time and elapsed reference. It adds the kind's icon and a diff to
     * rightSource. For feeding kinds it also adds a label and amount line. Tapping the row opens
     * the running entry editor when a context is present.
     */
    public DayRowViews createSummaryRow(ViewGroup parentView, Entry rightSource, String leftSummary, String rightSummary,  
        Date infoSet, final EntryKind kind, String label, String unit, double amount) {
        View rowView = ThemeManager.getInstance().inflateLayout(R.layout.listitem_general, parentView, false);
        
        // Populate the basic values.
        TextView dateTimeView = (TextView) rowView.findViewById(R.id.DateTime);
        dateTimeView.setText(DateHelper.getInstance().formatTime(infoSet));
        
        ImageView imageView = (ImageView) rowView.findViewById(R.id.Icon);
        List<EntryKind> kinds = new ArrayList<EntryKind>();
        kinds.add(kind);
        ColorIconFactory.setCategoriesIcon(true, imageView, kinds);
        
        TextView textView = (TextView) rowView.findViewById(R.id.SumLeft);
        // The two sides are checked independently, so a kind on both sides fills both texts. A
        // side the kind does not use keeps its inflated text.
        if (kind.isLeftSide()) {
            textView.setText(leftSummary + "\n" + StatusDisplay.getInstance().getElapsedText(kind, infoSet, false));
        }
        
        textView = (TextView) rowView.findViewById(R.id.SumRight);
        if (kind.isRightSide()) {
            textView.setText(rightSummary + "\n" + StatusDisplay.getInstance().getElapsedText(kind, infoSet, false));
        }
        
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the running entry editor.
                if (ListItemBuilder.this.context != null) {
                    EditRunningEntryActivity.start(ListItemBuilder.this.context, kind);
                }
            }
        });

        // Configure the diff window
        TextView rtView = (TextView) rowView.findViewById(R.id.OuterDiffViewRight);
        // This overload takes infoSet directly as the reference time instead of an entry's start.
        bindDiffText(rtView, infoSet, rightSource);
        
        if (kind.isFeeding()) { 
            
            ViewGroup dataPanel = (ViewGroup) rowView.findViewById(R.id.DataPanel);
            
            View childView = ThemeManager.getInstance().inflateLayout(R.layout.part_listitem_text, dataPanel, false);
            dataPanel.addView(childView);
            
            // Hide the time.
            childView.findViewById(R.id.Time).setVisibility(View.GONE);
            
            // Now populate.
            double fillAmount = amount;
            // Only liquid feeds are converted to the configured volume unit. The positive test
            // below uses the raw amount, so a zero amount shows just the label, with no number or
            // unit.
            if (kind.isLiquidFeed()) {
                fillAmount = MeasurementUnits.getInstance().normalizeVolumeValue(amount);
            }

            TextView textElement = (TextView) childView.findViewById(R.id.Text);
            textElement.setText(label);
            if (amount > 0) {
                TextView unitElement = (TextView) childView.findViewById(R.id.Unit);
                String unitText = TextFormatter.getPlainFormat().format(fillAmount);
                if (unit != null && !unit.isEmpty()) {
                    unitText += " " + unit;
                }
                unitElement.setText(unitText);
            }
        }
        
        return new DayRowViews(rowView);
    }

    /**
     * Inflates a fresh data view for one child and binds it like the outer row. bindDetailRows
     * calls this for each child, and nesting stops once a child's data lists at most one entry.
     */
    protected View createDataView(ViewGroup parentView, Entry entry, boolean adjust, DayRowViews views, boolean coarse) {
        View result = ThemeManager.getInstance().inflateLayout(R.layout.listitem_data, parentView, false);
        this.bindDataView(result, entry, adjust, views, coarse);
        
        return result;
    }

    protected void bindDataView(View dataView, Entry entry, boolean adjust, DayRowViews views, boolean coarse) {
        
        // sourceEntries in the result must be non-null, because fillItemViews copies and iterates
        // it.
        ItemLayoutData data = this.buildItemData(entry, adjust, coarse);
        
        // Add additional views to accommodate multiple entries.
        bindDetailRows(entry, dataView, data, adjust, views, coarse);

        fillItemViews(dataView, entry, data.sourceEntries, data.rightCount, data.leftCount, data.leftDuration, data.rightDuration, data.typeTotals);

        bindDateLabel(entry, dataView);
    }

    protected void bindDetailRows(Entry entry, View dataView, ItemLayoutData data, boolean adjust, DayRowViews views, boolean coarse) {
        // Add the detail view, if needed.
        LinearLayout detailView = (LinearLayout) dataView.findViewById(R.id.DetailView);
        // A lone entry is shown only by the outer view. Nested views appear only for two or more
        // entries.
        if (data.entries.size() > 1) {
            // Add more views
            for (int i = 0; i < data.entries.size(); i++) {
                Entry childEntry = data.entries.get(i);
                
                // Add the data view
                View childView = this.createDataView(detailView, childEntry, adjust, null, coarse);
                detailView.addView(childView);
                
                // Store this in the views.
                if (views != null) {
                    // Nested calls pass null views, so only the top-level row records its
                    // children, keyed by entry.
                    views.putCompositeView(childEntry, childView);
                }

                // A diff row goes between consecutive children, so n children get n-1 diff rows.
                // Example: 3 children give 2 diff rows.
                if (i < data.entries.size() - 1) {
                    View rowView = ThemeManager.getInstance().inflateLayout(R.layout.part_diff_view, detailView, false);
                    detailView.addView(rowView);
                    
                    bindDiffRow(data, childEntry, rowView, i);
                }
            }
        }
    }
    
    protected void bindDiffRow(ItemLayoutData data, Entry childEntry, View rowView, int i) {
        Entry rightSource = null;
        // This is only called for i below size-1, so rightSource is always the following entry.
        // The last flag below, i == size, is then false, and the diff is measured against that
        // following entry.
        if (i < data.entries.size() - 1) {
            rightSource = data.entries.get(i + 1);
        }
        this.bindDiffView(rowView, childEntry, rightSource, null, i == 0, i == data.entries.size(), R.id.DiffViewRight);
    }
    
    /**
     * Subclasses fill entries, counts, durations, typeTotals and sourceEntries for one entry. The
     * third argument carries bindDataView's coarse flag.
     */
    protected abstract ItemLayoutData buildItemData(Entry entry, boolean adjust, boolean coarse);

    /**
     * Receives the formatted count text for a side, plus a duration line when any duration exists,
     * and returns the text shown in that side's sum view.
     */
    protected abstract String formatLeft(String time);

    protected abstract String formatRight(String time);

    /**
     * By default this returns no text, so each duration line is only a newline unless a subclass
     * overrides it.
     */
    protected String formatDuration(double seconds) {
        return "";
    }
    
    protected void fillItemViews(final View dataView, final Entry entry, List<Entry> sourceEntries, int leftCount, int rightCount, double leftDuration, double rightDuration, Map<SummaryKey, Double> typeTotals) {
        // Sort the entries ascending.
        List<Entry> entries = new ArrayList<Entry>(sourceEntries);
        Collections.sort(entries, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                // Returns -1 when b starts after a, so earlier starts come first. Sorting a copy
                // leaves sourceEntries in its original order.
                return b.getStartTime().after(a.getStartTime()) ? -1 : (b.getStartTime().before(a.getStartTime()) ? 1 : 0);
            }
        });

        final ImageView selectedIconView = (ImageView) dataView.findViewById(R.id.SelectedIcon);
        ColorIconFactory.setCheckIcon(selectedIconView);
        final ImageView iconView = (ImageView) dataView.findViewById(R.id.Icon);
        // The event icon is built from the ascending copy, not from sourceEntries.
        ColorIconFactory.setEventIcon(true, iconView, entries);

        // Add the item selection/de-selection here.
        if (SelectionManager.getInstance().isSelected(entry)) {
            iconView.setVisibility(View.GONE);
            selectedIconView.setVisibility(View.VISIBLE);
            
            // Only the selected state is set here. The unselected icon and background are whatever
            // the layout inflates.
            dataView.setBackgroundColor(ViewUtils.resolveThemeAttribute(R.attr.background_list_item_pressed, dataView.getContext()));
        }
        
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the selection state changes here. This method sets the icon swap and
                // background when it next binds the row.
                SelectionManager.getInstance().toggleSelection(entry);
            }
        });

        selectedIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectionManager.getInstance().toggleSelection(entry);
            }
        });
        
        // Add a listener to trigger entity selection.  Note that this uses "dataView" and any 
        // sub-views need to respond accordingly.
        dataView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SelectionManager.getInstance().toggleSelection(entry);
                // Returning true consumes the long press, so the short-click handler below does
                // not also run.
                return true;
            }
        });

        dataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When clicked, trigger item expansion.
                if (entry instanceof CompositeEntry) {
                    // toggleExpansion itself opens the editor when the composite has fewer than
                    // two children.
                    toggleExpansion(dataView, (CompositeEntry) entry);
                }
                else {
                    // Open the editor.
                    openEntry(entry);
                }
            }
        });

        // With zero counts and zero durations, all three sum views are hidden. Otherwise each side
        // shows only if its count is positive, and INVISIBLE keeps the side's layout space.
        if ((leftCount + rightCount) == 0 && (leftDuration + rightDuration) == 0) {
            ((TextView) dataView.findViewById(R.id.SumLeft)).setVisibility(View.GONE);
            ((TextView) dataView.findViewById(R.id.SumRight)).setVisibility(View.GONE);
            ((TextView) dataView.findViewById(R.id.Duration)).setVisibility(View.GONE);
        }
        else {
            // Set the elapsed times.
            String tempText = DateHelper.formatDurationSecondsOpt(leftCount, false, true);
            // The duration line is appended to both sides whenever either side has a duration, so
            // both texts have the same number of lines.
            if (leftDuration > 0 || rightDuration > 0) {
                tempText += "\n" + formatDuration(leftDuration);
            }
            String leftSumString = tempText;
            tempText = DateHelper.formatDurationSecondsOpt(rightCount, false, true);
            if (leftDuration > 0 || rightDuration > 0) {
                tempText += "\n" + formatDuration(rightDuration);
            }
            String rightSumString = tempText;
            
            TextView tv = (TextView) dataView.findViewById(R.id.SumLeft);
            if (leftCount > 0) {
                tv.setText(formatLeft(leftSumString));
            }
            else {
                tv.setVisibility(View.INVISIBLE);
            }

            tv = (TextView) dataView.findViewById(R.id.SumRight);
            if (rightCount > 0) {
                tv.setText(formatRight(rightSumString));
            }
            else {
                tv.setVisibility(View.INVISIBLE);
            }

            // Set the total duration, if necessary.
            String durationString = "";
            // Example: left 60 and right 30 seconds give formatDuration(90) on the second line,
            // under the combined count text.
            double totalDuration = leftDuration + rightDuration;
            if (totalDuration > 0) {
                durationString = "\n" + formatDuration(totalDuration);
            }
            tv = (TextView) dataView.findViewById(R.id.Duration);
            tv.setText(DateHelper.formatDurationSecondsOpt(leftCount + rightCount, false, true) + durationString);
        }

        // Add the daily totals, if necessary
        Map<String, TotalEntry> checkMap = new HashMap<String, TotalEntry>();
        for (int i = 0; i < sourceEntries.size(); i++) {
            Entry tempEntry = sourceEntries.get(i);
            if (tempEntry instanceof FeedingEntry) {
                FeedingEntry feedingEntry = (FeedingEntry) tempEntry;
                String key = feedingEntry.getDetails() + feedingEntry.getFoodDescription();
                if (!checkMap.containsKey(key)) {
                    TotalEntry totalEntry = new TotalEntry();
                    totalEntry.text = feedingEntry.getDetails();
                    totalEntry.amount = feedingEntry.getDisplayAmount();
                    totalEntry.unit = feedingEntry.getFoodDescription();
                    totalEntry.time = feedingEntry.getSpan();
                    checkMap.put(key, totalEntry);
                }
                else {
                    TotalEntry totalEntry = checkMap.get(key);
                    totalEntry.amount += feedingEntry.getDisplayAmount();
                    totalEntry.time += feedingEntry.getSpan();
                }
                
            }
            else if (tempEntry instanceof EventEntry) {
                EventEntry eventEntry = (EventEntry) tempEntry;
                
                TotalEntry totalEntry = new TotalEntry();
                totalEntry.text = eventEntry.getEventName();
                // Only events whose type reports 1 copy their value into the amount. Other events
                // keep 0, so their line shows just the name, and with time 0 the Time view is
                // hidden.
                if (eventEntry.getType().getType() == 1) {
                    totalEntry.amount = eventEntry.getValue();
                }
                checkMap.put(totalEntry.text, totalEntry);
            }
        }
        
        // Finally convert to a list.
        ViewGroup dataPanel = (ViewGroup) dataView.findViewById(R.id.DataPanel);
        if (!checkMap.keySet().isEmpty()) {
            
            List<TotalEntry> totalList = new ArrayList<TotalEntry>(checkMap.values());
            // Totals are ordered by text with compareTo, so every total's text must be non-null
            // here.
            Collections.sort(totalList, new Comparator<TotalEntry>() {
                @Override
                public int compare(TotalEntry o1, TotalEntry o2) {
                    return o1.text.compareTo(o2.text);
                }
            });
            for (TotalEntry totalEntry : totalList) {
                View childView = ThemeManager.getInstance().inflateLayout(R.layout.part_listitem_text, dataPanel, false);
                dataPanel.addView(childView);
                
                TextView textElement = (TextView) childView.findViewById(R.id.Text);
                textElement.setText(totalEntry.text);
                // The amount is shown only when positive, and the unit is appended only when
                // non-empty. Without an amount, the Unit view keeps its inflated text.
                if (totalEntry.amount > 0) {
                    TextView unitElement = (TextView) childView.findViewById(R.id.Unit);
                    String unitText = TextFormatter.getPlainFormat().format(totalEntry.amount);
                    if (totalEntry.unit != null && !totalEntry.unit.isEmpty()) {
                        unitText += " " + totalEntry.unit;
                    }
                    unitElement.setText(unitText);
                }
                TextView timeElement = (TextView) childView.findViewById(R.id.Time);
                if (totalEntry.time > 0) {
                    timeElement.setText(DateHelper.formatDurationSeconds(totalEntry.time, true));
                }
                else {
                    timeElement.setVisibility(View.GONE);
                }
            }
        }

        // Turn on the detail panel
        if (sourceEntries.size() > 0) {
            // When there are no source entries, the expand panel keeps its inflated visibility.
            View panel = dataView.findViewById(R.id.ExpandPanel);
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works on a new BreastfeedingEntry built from entry, and moves its start through adjustDate
     * only when coarse is set. adjust selects which rule adjustDate applies.
     */
    public BreastfeedingEntry adjustEntry(BreastfeedingEntry entry, boolean adjust, boolean coarse) {
        BreastfeedingEntry result = new BreastfeedingEntry(entry);
        if (coarse) {
            result.setStartTime(this.adjustDate(result.getStartTime(), adjust));
        }

        return result;
    }

    /**
     * Same steps as the breastfeeding overload. The sleeping and pumping overloads below follow
     * the same pattern.
     */
    public FeedingEntry adjustEntry(FeedingEntry entry, boolean adjust, boolean coarse) {
        FeedingEntry result = new FeedingEntry(entry);
        if (coarse) {
            result.setStartTime(adjustDate(result.getStartTime(), adjust));
        }

        return result;
    }

    public SleepingEntry adjustEntry(SleepingEntry entry, boolean adjust, boolean coarse) {
        SleepingEntry result = new SleepingEntry(entry);
        if (coarse) {
            result.setStartTime(adjustDate(result.getStartTime(), adjust));
        }

        return result;
    }

    public PumpingEntry adjustEntry(PumpingEntry entry, boolean adjust, boolean coarse) {
        PumpingEntry result = new PumpingEntry(entry);
        if (coarse) {
            result.setStartTime(adjustDate(result.getStartTime(), adjust));
        }

        return result;
    }

    /**
     * With adjust, a start on any day other than today moves to 00:00 of the following day, and a
     * start today is kept. Without adjust, a start more than 24 hours before now is raised to
     * exactly now minus 24 hours. Example: adjust with a start at 22:15 yesterday gives 00:00
     * today. Without adjust, a start 30 hours ago becomes 24 hours ago.
     */
    protected Date adjustDate(Date start, boolean adjust) {
        Date result = start;

        Date now = new Date();

        if (adjust) {
            // Move a date from another day to the start of the following day.
            if (!DateHelper.getInstance().isSameDay(start, now)) {
                Calendar dayEnd = Calendar.getInstance();
                dayEnd.setTime(start);
                dayEnd.add(Calendar.DAY_OF_YEAR, 1);
                dayEnd.set(Calendar.HOUR_OF_DAY, 0);
                dayEnd.set(Calendar.MINUTE, 0);
                dayEnd.set(Calendar.SECOND, 0);
                // Milliseconds are not reset, so they carry over from start. Example: 22:15:07.250
                // becomes 00:00:00.250.
                result = dayEnd.getTime();
            }
        }
        else {
            // Clamp the date to a 24 hour window.
            Calendar dayStart = Calendar.getInstance();
            dayStart.setTime(now);
            dayStart.add(Calendar.HOUR_OF_DAY, -24);

            if (start.before(dayStart.getTime())) {
                result = dayStart.getTime();
            }
        }

        return result;
    }

    /**
     * Sorts the list object returned by getChildren in place, newest start first, and returns that
     * same list.
     */
    protected List<Entry> sortChildren(CompositeEntry entry) {
        // Fill in the data.
        List<Entry> childList = entry.getChildren();

        // Sort descending.
        Collections.sort(childList, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                // Returns 1 when b starts after a, so later starts come first.
                return b.getStartTime().after(a.getStartTime()) ? 1 : (b.getStartTime().before(a.getStartTime()) ? -1 : 0);
            }
        });

        return childList;
    }

    protected void bindExpandState(View rowView, CompositeEntry entry) {
        // Set the initial selection state
        View detailView = rowView.findViewById(R.id.DetailView);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.ExpandSymbol);
        View listAbove = rowView.findViewById(R.id.Line_ListView_Above);
        // With no children, every view keeps its inflated state. A single child hides the detail,
        // symbol and line, since there is nothing to expand. Otherwise the stored expanded flag
        // picks the icon and visibility.
        if (!entry.getChildren().isEmpty()) {
    
            if (entry.getChildren().size() == 1) {
                // Hide the expand symbol.
                detailView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                listAbove.setVisibility(View.GONE);
            }
            else if (entry.isExpanded()) {
                detailView.setVisibility(View.VISIBLE);
                imageView.setBackgroundDrawable(ViewUtils.getThemeDrawable(imageView.getContext(), R.attr.icon_action_collapse));
                listAbove.setVisibility(View.VISIBLE);
            }
            else {
                detailView.setVisibility(View.GONE);
                imageView.setBackgroundDrawable(ViewUtils.getThemeDrawable(imageView.getContext(), R.attr.icon_action_expand));
                listAbove.setVisibility(View.GONE);
            }
        }
    }

    protected void bindComments(View rowView, final CompositeEntry entry) {
        LinearLayout commentView = (LinearLayout) rowView.findViewById(R.id.CommentList);
        // Clearing first stops comments from piling up when the same row view is bound again.
        commentView.removeAllViews();
        List<Tag> comments = this.commentSource.getComments(entry.getId());
        if (comments.isEmpty()) {
            rowView.findViewById(R.id.CommentLine).setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
        }
        else {
            rowView.findViewById(R.id.CommentLine).setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);
    
            ThemeManager tm = ThemeManager.getInstance();
            for (Tag comment : comments) {
                TextView tv = (TextView) tm.inflateLayout(R.layout.listitem_general_comment, commentView, false);
                // Each comment view carries its comment id as the view tag.
                tv.setTag(Long.valueOf(comment.getId()));
                tv.setText(comment.getName());
    
                commentView.addView(tv);
            }
        }
        
        // A click on the comment list opens the editor for the composite, even when the list is
        // hidden and empty.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the editor.
                openEntry(entry);
            }
        });
    }
    
    /**
     * The direction is chosen from DetailView's current visibility, not from the entry's flag. The
     * new state is written back into the entry, so bindExpandState restores it on the next bind.
     */
    private void toggleExpansion(View rowView, CompositeEntry entry) {
        if (entry.getChildren().size()  > 1) {
            View detailView = rowView.findViewById(R.id.DetailView);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.ExpandSymbol);
            View listAbove = rowView.findViewById(R.id.Line_ListView_Above);

            if (detailView.getVisibility() == View.VISIBLE) {
                entry.setExpanded(false);

                imageView.setBackgroundDrawable(ViewUtils.getThemeDrawable(imageView.getContext(), R.attr.icon_action_expand));

                detailView.setVisibility(View.GONE);
                listAbove.setVisibility(View.GONE);
            }
            else {
                entry.setExpanded(true);

                imageView.setBackgroundDrawable(ViewUtils.getThemeDrawable(imageView.getContext(), R.attr.icon_action_collapse));

                detailView.setVisibility(View.VISIBLE);
                listAbove.setVisibility(View.VISIBLE);
            }
        }
        else {
            // With one child or none there is nothing to expand, so the tap opens the editor for
            // the composite.
            openEntry((Entry) entry);
        }
    }

    private void openEntry(Entry entry) {
        EditEntryActivity.openEditor(context, entry);
    }

    /**
     * Shows the start time, or start-end when the two differ. Text containing am or pm, as in 9:05
     * AM-10:30 AM, is set to size 12 sp.
     */
    protected void bindDateLabel(Entry entry, View rowView) {
        Date start = entry.getStartTime();
        Date end = entry.getEndTime();

        Calendar eventTime = Calendar.getInstance();
        eventTime.setTime(start);

        TextView dateTimeView = (TextView) rowView.findViewById(R.id.DateTime);
        String dateStr = DateHelper.getInstance().formatTime(start);
        if (!start.equals(end)) {
            dateStr += "-" + DateHelper.getInstance().formatTime(end);
        }
        if (dateStr.toLowerCase().contains("am") || dateStr.toLowerCase().contains("pm")) {
            dateTimeView.setTextSize(12);
        }

        dateTimeView.setText(dateStr);
    }

    /**
     * last picks lfSource as the partner, otherwise rightSource is used. first is not read here.
     */
    public void bindDiffView(View rowView, Entry rtSource, Entry rightSource, Entry lfSource, boolean first, 
    boolean last, int resId) {
        // Configure the diff window
        TextView rtView = (TextView) rowView.findViewById(resId);
        if (last) {
            this.bindDiffText(rtView, rtSource, lfSource);
        }
        else {
            this.bindDiffText(rtView, rtSource, rightSource);
        }
    }
    
    protected void bindDiffText(TextView childView, Entry source, Entry otherSource) {
        // The entry's start time is the reference, and elapsedSeconds on the other entry measures
        // from it.
        Date endTime = source.getStartTime();
        this.bindDiffText(childView, endTime, otherSource);
    }
    
    private void bindDiffText(TextView childView, Date endTime, Entry otherSource) {
        // Visibility is set on every call, so a previously hidden diff view shows again. A null
        // partner gives empty text instead of a duration.
        childView.setVisibility(View.VISIBLE);
        if (otherSource == null) {
            childView.setText("");
        }
        else {
            // Set the difference in seconds as the final text.
            childView.setText(DateHelper.formatDurationSecondsOpt(otherSource.elapsedSeconds(endTime), false, false));
        }
    }
}
