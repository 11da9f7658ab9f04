package fensano.application.nursing.dayactivity;

import android.view.View;

import fensano.application.nursing.model.Entry;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for the row views to hold the composite details and the row view
 */

public class DayRowViews {

    /**
     * Keyed by Entry, so lookups follow Entry's equals and hashCode. Putting the same entry again
     * replaces its view.
     */
    private Map<Entry, View> compositeViews = null;
    private View rowView = null;

    /**
     * The map starts empty and is never null.
     */
    public DayRowViews(View rowView) {
        compositeViews = new HashMap<>();
        this.rowView = rowView;
    }

    /**
     * Adds a composite details view
     *
     * @param item The corresponding item
     * @param view The view with composite details
     */
    public void putCompositeView(Entry item, View view) {
        compositeViews.put(item, view);
    }

    /**
     * @return The row view containing all the content for a row
     */
    public View getRowView() {
        return rowView;
    }

    /**
     * @return A map containing all composite details views added to this row
     */
    public Map<Entry, View> getCompositeViews() {
        return compositeViews;
    }
}
