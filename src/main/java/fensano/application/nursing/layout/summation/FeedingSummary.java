/*
 * Fills the feeding section of the summary. renderSummary clears ContentView, inflates the shared
 * summation frame and titles it with the breastfeeding and food labels. It writes a nursing total
 * row when that record is enabled and positive, then calls renderRows. renderRows emits fixed rows
 * for mother milk, formula and water, followed by one row per sorted food key that has both an
 * amount and a duration entry. Every one of those rows comes from addRowForEntries, which joins
 * the amount and duration totals with " / " and adds nothing when neither is positive.
 */
package fensano.application.nursing.layout.summation;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.EntryType;
import fensano.application.nursing.summary.handlers.EventUtils;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedingSummary {
    private int count = 0;
    public void renderSummary(BaseActivity activity, SummationResult summary, boolean coloredDisplay) {
        Resources resources = activity.getResources();
        ViewGroup contentView = (ViewGroup) activity.findViewById(R.id.ContentView);
        contentView.removeAllViews();
        ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding, contentView, true);
        TextView title = (TextView) activity.findViewById(R.id.Title);
        // The title joins the two resource strings with " / " instead of using a single resource.
        title.setText(resources.getString(R.string.label_breastfeeding) + " / " + resources.getString(R.string.label_food));
        int textColor;
        ViewGroup mainView = (ViewGroup) activity.findViewById(R.id.MainView);
        // The nursing record is fetched by the fixed name "Nursing". Its row uses the accent color
        // with alpha in colored mode and the light primary text color otherwise.
        EntryType entry = summary.getRegistry().getRecord("Nursing");
        if (summary.getRegistry().isEnabled(entry.getName())) {
            Double total = summary.getTotal(entry);
            if (total > 0) {
                if (coloredDisplay) {
                    textColor = ThemeColors.getInstance().withAlpha(ThemeColors.getInstance().getAccentColor());
                }
                else {
                    textColor = MyApplication.getAppContext().getResources().getColor(R.color.TextColor_Primary_Light);
                }
                // addRow gives the label and the value the same color and a size of 12.
                // addRowForEntries differs: it never changes the size and keeps the layout colors
                // in plain mode.
                addRow(mainView, entry.getLabel(), entry.formatValue(total), textColor, 12);
            }
        }
        renderRows(mainView, summary, coloredDisplay);
    }
    private void addRow(ViewGroup mainView, String label, String text, int textColor, int textSize) {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding_line, mainView, false);
        TextView labelView = (TextView) view.findViewById(R.id.Label_Feeding);
        labelView.setText(label);
        labelView.setTextColor(textColor);
        labelView.setTextSize(textSize);
        TextView textView = (TextView) view.findViewById(R.id.Text_Feeding);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        mainView.addView(view);
    }
    public void renderRows(ViewGroup mainView, SummationResult summary, boolean coloredDisplay) {
        HashSet<EntryType> summaryEntries = new HashSet<EntryType>();
        // The three fixed drink rows are tried in this order, mother milk, formula and water,
        // before any food rows, so they sit above them in mainView.
        addRowForKeys(mainView, summary, summaryEntries, "MothermilkAmount", "MothermilkDuration", coloredDisplay);
        addRowForKeys(mainView, summary, summaryEntries, "FormulaAmount", "FormulaDuration", coloredDisplay);
        addRowForKeys(mainView, summary, summaryEntries, "WaterAmount", "WaterDuration", coloredDisplay);
        List<String> list = new ArrayList<String>();
        List<EntryType> totalTypes = summary.getTotalTypes();
        for (EntryType entry: totalTypes) {
            // Only names that parse to a key under the food key part contribute. The contains
            // check drops duplicates, and the list is then sorted in natural string order.
            String key = EventUtils.parseKeyPart(entry.getName(), EventUtils.foodKey);
            if ((key != null) && !list.contains(key)) {
                list.add(key);
            }
        }
        Collections.sort(list);
        for (String key: list) {
            EntryType amountEntry = EventUtils.findAmountEntry(totalTypes, key);
            EntryType durationEntry = EventUtils.findDurationEntry(totalTypes, key);
            // A food key is rendered only when both its amount and its duration entries exist,
            // since addRowForEntries reads both.
            if ((amountEntry != null) && (durationEntry != null)) {
                addRowForEntries(mainView, summary, summaryEntries, amountEntry, durationEntry, coloredDisplay);
            }
        }
    }
    /**
     * Looks up the two records by their fixed names in the registry and delegates, so the fixed
     * rows follow the same rules as the food rows.
     */
    private View addRowForKeys(ViewGroup mainView, SummationResult summary, Set<EntryType> summaryEntries, String amountKey, String durationKey, boolean coloredDisplay) {
        StatsRegistry registry = summary.getRegistry();
        EntryType amountEntry = registry.getRecord(amountKey);
        EntryType durationEntry = registry.getRecord(durationKey);
        return addRowForEntries(mainView, summary, summaryEntries, amountEntry, durationEntry, coloredDisplay);
    }
    private View addRowForEntries(ViewGroup mainView, SummationResult summary, Set<EntryType> summaryEntries, EntryType amountEntry, EntryType durationEntry, boolean coloredDisplay) {
        View view = null;
        // Enablement is checked on the amount entry only, so a disabled amount record hides the
        // whole row even when a duration total exists.
        if (summary.getRegistry().isEnabled(amountEntry.getName())) {
            String text = "";
            Double amountSum = summary.getTotal(amountEntry);
            // Example: a positive amount and a positive duration give "amount / duration". An
            // amount of 0 with a duration of 900 gives only the formatted duration. When both are
            // zero or null, no row is added and null is returned.
            if ((amountSum != null) && (amountSum > 0)) {
                // Only amount entries with a positive total are added to the caller's set.
                summaryEntries.add(amountEntry);
                text += amountEntry.formatValue(amountSum);
            }
            Double durationSum = summary.getTotal(durationEntry);
            if ((durationSum != null) && (durationSum > 0)) {
                // The separator is added only when amount text precedes it, so a duration-only row
                // has no leading " / ".
                if (text.length() > 0) {
                    text += " / ";
                }
                text += durationEntry.formatValue(durationSum);
            }
            if (text.length() > 0) {
                view = ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding_line, mainView, false);
                TextView labelTextView = (TextView) view.findViewById(R.id.Label_Feeding);
                labelTextView.setText(amountEntry.getLabel());
                // In colored mode both views take the amount entry's value id as their color. In
                // plain mode the layout colors remain.
                if (coloredDisplay) {
                    labelTextView.setTextColor(amountEntry.getValueId());
                }
                TextView textTextView = (TextView) view.findViewById(R.id.Text_Feeding);
                textTextView.setText(text);
                if (coloredDisplay) {
                    textTextView.setTextColor(amountEntry.getValueId());
                }
                mainView.addView(view);
            }
        }
        return view;
    }
}
