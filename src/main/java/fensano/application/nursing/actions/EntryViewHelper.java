/*
 * Tags list row views with an entry key and a normal or selected marker, then finds those views
 * again to play a flip animation when an entry is selected or deselected. Rows are tagged through
 * markNormal, markSelected or refreshViews when they are bound. animateSelect and animateDeselect
 * search only the views currently attached to the ListView: first its direct children, then every
 * nested view depth-first. An entry with no tagged attached view gets no animation.
 */
package fensano.application.nursing.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.layout.items.FlipAnimation;
import fensano.application.nursing.model.Entry;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.Map;

public class EntryViewHelper {

    /**
     * Stored as the view's plain tag. animateDeselect reads it to choose which list background to
     * restore.
     */
    private static int NORMAL_TAG = 0;
    private static int SELECTED_TAG = 1;

    /**
     * Searched on each animation call, and only its attached child views are examined.
     */
    private final ListView listView;

    public EntryViewHelper(ListView listView) {
        this.listView = listView;
    }

    public static void markNormal(Entry entry, View view) {
        view.setTag(R.id.Key, keyOf(entry));
        view.setTag(NORMAL_TAG);
    }

    public static void markSelected(Entry entry, View view) {
        view.setTag(R.id.Key, keyOf(entry));
        view.setTag(SELECTED_TAG);
    }

    /**
     * The row itself is marked normal and each view nested for a composite child is marked
     * selected. On deselect, that gives nested views the plain list-item background and the row
     * the main one.
     */
    public void refreshViews(Entry entry, DayRowViews rowViews) {
        markNormal(entry, rowViews.getRowView());
        Map<Entry, View> compositeViews = rowViews.getCompositeViews();
        for (Entry childEntry : compositeViews.keySet()) {
            View compositeView = compositeViews.get(childEntry);
            markSelected(childEntry, compositeView);
        }
    }

    /**
     * The key combines kind text and id, so entries of different kinds that share an id stay
     * distinct. For example, id 42 gives the kind text followed by _42.
     */
    public static String keyOf(Entry entry) {
        return entry.getKind().toString() + "_" + entry.getId();
    }

    /**
     * The flip is built from the entry icon and the selection marker and played on their
     * IconLayout container. Deselect plays the same animation reversed.
     */
    public void animateSelect(Entry entry) {
        View itemView = findItemView(entry);
        // Entries whose view is not currently attached to the list, such as rows scrolled off
        // screen, are skipped without animation.
        if (itemView != null) {
            ImageView entryIcon = (ImageView) itemView.findViewById(R.id.Icon);
            ImageView marker = (ImageView) itemView.findViewById(R.id.SelectedIcon);

            FlipAnimation animation = new FlipAnimation(entryIcon, marker);
            final View finalItemView = itemView.findViewById(R.id.IconLayout);
            finalItemView.startAnimation(animation);
        }
    }

    public void animateDeselect(Entry entry) {
        View itemView = findItemView(entry);
        if (itemView != null) {
            ImageView entryIcon = (ImageView) itemView.findViewById(R.id.Icon);
            ImageView marker = (ImageView) itemView.findViewById(R.id.SelectedIcon);

            FlipAnimation animation = new FlipAnimation(entryIcon, marker);
            animation.reverse();
            final View finalItemView = itemView.findViewById(R.id.IconLayout);
            finalItemView.startAnimation(animation);
            // Relies on markNormal or markSelected having set the plain tag. A selected-tagged
            // nested view gets background_list_item, and a normal row gets
            // background_main_list_item.
            int viewTag = (Integer) itemView.getTag();
            if (viewTag == SELECTED_TAG) {
                itemView.setBackgroundDrawable(ViewUtils.getThemeDrawable(itemView.getContext(), R.attr.background_list_item));
            } else {
                itemView.setBackgroundDrawable(ViewUtils.getThemeDrawable(itemView.getContext(), R.attr.background_main_list_item));
            }
        }
    }


    /**
     * Searches in two passes: a cheap check of the direct rows, then a recursive search inside
     * each row for nested child views carrying the key.
     */
    private View findItemView(Entry entry) {
        View itemView = null;
        String key = keyOf(entry);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View listItem = listView.getChildAt(i);
            if (hasKey(listItem, key)) {
                itemView = listItem;
                break;
            }
        }
        // No direct child matches: search the nested views of each row
        if (itemView == null) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            for (int i = 0; i < listView.getChildCount(); i++) {
                View listItem = listView.getChildAt(i);
                itemView = findViewByKey(listItem, key);
                if (itemView != null) {
                    return itemView;
                }
            }
        }
        return itemView;
    }

    /**
     * Depth-first, checking a view before its children. Returns the first match, or null when the
     * subtree holds none.
     */
    private View findViewByKey(View view, String key) {
        if (hasKey(view, key)) {
            return view;
        } else {
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    ArrayList<Entry> cList = new ArrayList<Entry>();
                    View childView = findViewByKey(child, key);
                    if (childView != null) {
                        return childView;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Views without a key tag return false, since equals on null is false.
     */
    private boolean hasKey(View view, String key) {
        return key.equals((String) view.getTag(R.id.Key));
    }
}
