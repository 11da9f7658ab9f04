/*
 * Supplies the Event-category pieces of the shared list-row builder. buildItemData flattens a
 * composite into its children, sorted newest first by sortChildren, or wraps a single entry. It
 * then sums each entry's multiplier per event type into typeTotals. Counts and durations stay
 * zero, so the base fillItemViews hides the side sums. createView separately builds a reorderable
 * row for a baby.
 */
package fensano.application.nursing.layout.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.edit.EditEventTypeActivity;
import fensano.application.nursing.activities.edit.ItemOrderAdapter;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EventEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The super constructor loads the composite and entry tables registered for the Event category.
 */
public class EventItemBuilder extends ListItemBuilder {
    public EventItemBuilder(BaseActivity context) {
        super(Category.Event, context);
    }
    
    /**
     * Every input entry, and every child of a composite, must be an EventEntry, because each one
     * is cast in the loop below.
     */
    @Override
    protected ItemLayoutData buildItemData(Entry entry, boolean adjust, boolean includeDate) {
        ItemLayoutData data = new ItemLayoutData();
        
        List<Entry> entries = null;
        if (entry instanceof CompositeEntry) {
            CompositeEntry compositeEntry = (CompositeEntry) entry;
            // Fill in the data.
            entries = this.sortChildren(compositeEntry);
        }
        else {
            // A single entry is wrapped in a one-element list so the loop treats both cases alike.
            // With only one entry, bindDetailRows adds no nested child rows.
            entries = new ArrayList<Entry>();
            entries.add(entry);
        }
        data.sourceEntries = entries;
        
        for (int i = 0; i < entries.size(); i++) {
            EventEntry tempEntry = (EventEntry) entries.get(i);
            data.entries.add(tempEntry);
            
            String groupName = tempEntry.getTypeName();
            SummaryKey key = new SummaryKey(groupName, SummaryKey.DisplayCategory.Event, tempEntry.getTypeCode());
            double val = 0;
            
            // The previous sum is read and removed, then stored again with this entry's multiplier
            // added. Example: two entries of one type with multipliers 1 and 2 end at 3.0, and a
            // type seen for the first time starts from 0.
            if (data.typeTotals.containsKey(key)) {
                val = data.typeTotals.get(key);
                data.typeTotals.remove(key);
            }
            data.typeTotals.put(key, val + tempEntry.getMultiplier());
        }
        
        return data;
    }
    
    /**
     * Builds a row for one baby in an ordering list, separate from the entry rows. Tapping the row
     * opens the event type editor for that baby, and the arrow buttons ask the adapter to move the
     * baby up or down.
     */
    public View createView(ViewGroup parentView, final Baby baby, final ItemOrderAdapter adapter) {
        ThemeManager tm = ThemeManager.getInstance();
        
        View rowView = tm.inflateLayout(R.layout.listitem_edit_event, parentView, false);
        
        // Open the activity.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditEventTypeActivity.start(baby.getId(), EventItemBuilder.this.context, ActivityRequestCode.Undefined);
            }
        });
        
        TextView labelView = (TextView) rowView.findViewById(R.id.LabelView);
        labelView.setText(baby.getName());

        ImageView colorView = (ImageView) rowView.findViewById(R.id.Color);
        ColorIconFactory.setBabyIcon(true, colorView, baby);
        
        ImageView button = (ImageView) rowView.findViewById(R.id.UpButton);
        ButtonBackgrounds.setDrawableButtonBackground(button, ViewUtils.getThemeDrawable(button.getContext(), R.attr.icon_action_collapse));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.moveUp(baby);
            }
        });

        button = (ImageView) rowView.findViewById(R.id.DownButton);
        ButtonBackgrounds.setDrawableButtonBackground(button, ViewUtils.getThemeDrawable(button.getContext(), R.attr.icon_action_expand));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.moveDown(baby);
            }
        });
        
        return rowView;
    }

    /**
     * Returns empty text. With the zero counts built above, fillItemViews hides the sum views and
     * never calls this.
     */
    @Override
    protected String formatLeft(String time) {
        return "";
    }

    @Override
    protected String formatRight(String time) {
        return "";
    }
}
