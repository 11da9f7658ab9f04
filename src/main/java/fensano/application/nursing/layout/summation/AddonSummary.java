/*
 * Builds the add-on event section of the day graph summary. renderAddon clears the ContentView
 * container, inflates the shared summation frame into it, sets its title and then hands the
 * frame's MainView to renderEntries. renderEntries collects the distinct event keys found in the
 * summary's total types and sorts them. For each key that has a count entry it calls addEntryLine,
 * which appends one text line when that key's count total is positive. ContentView must exist in
 * the activity's layout before renderAddon runs, because the Title and MainView views are looked
 * up only after inflation.
 */
package fensano.application.nursing.layout.summation;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.EntryType;
import fensano.application.nursing.summary.handlers.EventUtils;
import fensano.application.nursing.view.daygraph.DayGraphActivity;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddonSummary {
    public void renderAddon(DayGraphActivity dayGraphActivity, SummationResult summary, boolean coloredDisplay) {
        ViewGroup contentView = (ViewGroup) dayGraphActivity.findViewById(R.id.ContentView);
        // Clearing first keeps repeated calls from stacking several summary frames in the same
        // container.
        contentView.removeAllViews();
        // Inflating with attach set to true adds the frame straight into ContentView, so the Title
        // and MainView lookups that follow can find its views.
        ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding, contentView, true);
        TextView title = (TextView) contentView.findViewById(R.id.Title);
        title.setText(R.string.label_addon_event);
        // MainView is looked up through the activity rather than through contentView, so it
        // resolves to the first view with that id in the whole window.
        ViewGroup mainView = (ViewGroup) dayGraphActivity.findViewById(R.id.MainView);
        renderEntries(mainView, summary, coloredDisplay);
    }
    public void renderEntries(ViewGroup mainView, SummationResult summary, boolean coloredDisplay) {
        // The contains check keeps each key once even when several total types parse to the same
        // key.
        List<String> list = new ArrayList<String>();
        List<EntryType> totalTypes = summary.getTotalTypes();
        for (EntryType entry: totalTypes) {
            String key = EventUtils.parseKeyPart(entry.getName(), EventUtils.eventKey);
            if ((key != null) && !list.contains(key)) {
                list.add(key);
            }
        }
        // Sorting puts the lines in natural string order of their keys, regardless of the order
        // getTotalTypes returns.
        Collections.sort(list);
        for (String key: list) {
            EntryType amountEntry = EventUtils.findAmountEntry(totalTypes, key);
            EntryType countEntry = EventUtils.findCountEntry(totalTypes, key);
            // A key without a count entry produces no line. A missing amount entry is allowed and
            // only drops the amount and average parts.
            if (countEntry != null) {
                addEntryLine(mainView, summary, amountEntry, countEntry, coloredDisplay);
            }
        }
    }
    /**
     * A line appears only when the count entry is enabled and its total is positive. With a
     * positive amount the text reads "count / amount / Ø average"; for example, 4 events totalling
     * 200 show an average of 50, each formatted by formatValue. Returns null when no line was added.
     */
    private View addEntryLine(ViewGroup mainView, SummationResult summary, EntryType amountEntry, EntryType countEntry, boolean coloredDisplay) {
        View view = null;
        if (summary.getRegistry().isEnabled(countEntry.getName())) {
            double total = summary.getTotal(countEntry);
            if (total > 0) {
                String formattedTotalString = countEntry.formatValue(total);
                if (amountEntry != null) {
                    Double amountTotal = summary.getTotal(amountEntry);
                    if ((amountTotal != null) && (amountTotal > 0)) {
                        formattedTotalString += " / ";
                        formattedTotalString += amountEntry.formatValue(amountTotal);
                        formattedTotalString += " / \u00D8 ";
                        formattedTotalString += amountEntry.formatValue(amountTotal / total);
                    }
                }
                if (formattedTotalString.length() > 0) {
                    view = ThemeManager.getInstance().inflateLayout(R.layout.part_summation_line, mainView, false);
                    TextView textView = (TextView) view.findViewById(R.id.Text);
                    textView.setText(formattedTotalString);
                    // In colored mode the count entry's value id becomes the text color. In plain
                    // mode the layout's color stays and the text is bolded instead.
                    if (coloredDisplay) {
                        textView.setTextColor(countEntry.getValueId());
                    }
                    else {
                        textView.setTypeface(null, Typeface.BOLD);
                    }
                    mainView.addView(view);
                }
            }
        }
        return view;
    }
}
