/*
 * Renders the sleep and crying section. renderSleepCry clears ContentView, inflates the shared
 * summation frame and sets the title. It then asks addSleepCryRow for a "Sleeping" row followed by
 * a "Crying" row. Each row is added only when its record is enabled and its total is non-null and
 * above zero, and it shows the record label and formatted total in one color. In colored mode each
 * row uses the theme color for its entry kind; otherwise both rows use the light primary text
 * color.
 */
package fensano.application.nursing.layout.summation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.EntryType;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

import java.util.HashSet;
import java.util.Set;

public class SleepCrySummary {
    public void renderSleepCry(BaseActivity activity, SummationResult summary, boolean coloredDisplay) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(R.id.ContentView);
        contentView.removeAllViews();
        ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding, contentView, true);
        TextView title = (TextView) contentView.findViewById(R.id.Title);
        title.setText(R.string.label_addon_sleeping);
        HashSet<EntryType> summaryEntries = new HashSet<EntryType>();
        ViewGroup mainView = (ViewGroup) activity.findViewById(R.id.MainView);
        StatsRegistry registry = summary.getRegistry();
        int textColor = MyApplication.getAppContext().getResources().getColor(R.color.TextColor_Primary_Light);
        // The caller picks the color here, so addSleepCryRow never looks at coloredDisplay itself.
        addSleepCryRow(mainView, registry, summary, summaryEntries, "Sleeping", coloredDisplay ? ThemeColors.getInstance().getColor(EntryKind.Sleeping) : textColor);
        addSleepCryRow(mainView, registry, summary, summaryEntries, "Crying", coloredDisplay ? ThemeColors.getInstance().getColor(EntryKind.Crying) : textColor);
    }
    private void addSleepCryRow(ViewGroup mainView, StatsRegistry registry, SummationResult summary, Set<EntryType> summaryEntries, String recordName, int textColor) {
        EntryType entry = registry.getRecord(recordName);
        if (summary.getRegistry().isEnabled(entry.getName())) {
            Double total = summary.getTotal(entry);
            // A total of zero or below hides the row. For example, a crying total of 0 leaves only
            // the sleeping row.
            if ((total != null) && !(total <= 0)) {
                // The entry is added to the caller's set only for a row that is actually shown.
                summaryEntries.add(entry);
                View view = ThemeManager.getInstance().inflateLayout(R.layout.part_summation_feeding_line, mainView, false);
                TextView labelView = (TextView) view.findViewById(R.id.Label_Feeding);
                labelView.setText(entry.getLabel());
                labelView.setTextColor(textColor);
                TextView textView = (TextView) view.findViewById(R.id.Text_Feeding);
                textView.setText(entry.formatValue(total));
                textView.setTextColor(textColor);
                mainView.addView(view);
            }
        }
    }
}
