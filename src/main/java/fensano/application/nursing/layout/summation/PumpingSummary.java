/*
 * Renders the pumping section. renderPumping clears ContentView, inflates the shared summation
 * frame, titles it and adds at most one row, built from the "PumpingAmount" and "PumpingDuration"
 * records. The row appears only when the amount record is enabled and its total is positive. The
 * duration total is appended after " / " only when it is positive as well. addRow writes the label
 * and the text in the chosen color at size 12.
 */
package fensano.application.nursing.layout.summation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.EntryType;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

public class PumpingSummary {
    public void renderPumping(BaseActivity activity, SummationResult summary, boolean coloredDisplay) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(R.id.ContentView);
        contentView.removeAllViews();
        ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding, contentView, true);
        // The light primary text color is the default. It is replaced by the alpha-adjusted accent
        // color when coloredDisplay is set.
        int textColor = MyApplication.getAppContext().getResources().getColor(R.color.TextColor_Primary_Light);
        if (coloredDisplay) {
            textColor = ThemeColors.getInstance().withAlpha(ThemeColors.getInstance().getAccentColor());
        }
        TextView title = (TextView) contentView.findViewById(R.id.Title);
        title.setText(R.string.label_pumping);
        StatsRegistry registry = summary.getRegistry();
        ViewGroup mainView = (ViewGroup) activity.findViewById(R.id.MainView);
        EntryType amountEntry = registry.getRecord("PumpingAmount");
        if (summary.getRegistry().isEnabled(amountEntry.getName())) {
            Double total = summary.getTotal(amountEntry);
            if ((total != null) && (total > 0)) {
                String text = amountEntry.formatValue(total);
                // The duration record is read only after a positive amount is found. For example,
                // an amount of 0 with a duration of 600 produces no row at all.
                EntryType durationEntry = registry.getRecord("PumpingDuration");
                Double durationTotal = summary.getTotal(durationEntry);
                if ((durationTotal != null) && (durationTotal > 0)) {
                    text += " / " + durationEntry.formatValue(durationTotal);
                }
                addRow(mainView, amountEntry.getLabel(), text, textColor, 12);
            }
        }
    }
    /**
     * Inflates the line layout detached, styles both text views identically and then appends it,
     * so each call adds exactly one child to mainView.
     */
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
}
