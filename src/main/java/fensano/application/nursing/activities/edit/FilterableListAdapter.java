/*
 * Holds a set of names, filters them case-insensitively as text is typed, and reports each result
 * to a FilterResultListener. reload fills allItems according to the mode: MODE_ALL loads the food
 * names for the entry kind, MODE_SELECTED loads getUniqueComments(true) from the kind's category,
 * and MODE_NONE leaves the list as it is. performFiltering keeps names that contain the text and
 * sorts the ones that start with it first. publishResults keeps the matches in shownItems and
 * passes them to the listener, or passes all names when the text is empty. getCount returns 0, so
 * a list view using this adapter requests no rows, and the results reach the user only through the
 * listener.
 */
package fensano.application.nursing.activities.edit;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.Tag;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter used to bind and filter a set of names.
 */
public class FilterableListAdapter extends ArrayAdapter {
	/**
	 * Values accepted for the mode argument; reload checks them.
	 */
	public static int MODE_ALL= 0;
	public static int MODE_NONE= 1;
	public static int MODE_SELECTED= 2;

	private List<String> allItems= new ArrayList<String>();
	/**
	 * The last filter result that was published; it starts empty and is not changed by reload.
	 */
	private String[] shownItems= new String[] {};

	private final int mode;

	private Activity activity= null;

	private EntryKind entryType;

	private FilterResultListener listener= null;

	public FilterableListAdapter(final Activity context, final EntryKind type, final int mode, final String currentValue,
		final FilterResultListener listener) {
		// The array adapter is given no items; the names are kept in the fields of this class.
		super(context, R.layout.dialog_about);

		this.activity= context;
		this.listener= listener;
		this.mode= mode;
		entryType= type;

		// reload calls the listener without a null check, so a null listener throws during
		// construction.
		reload();
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(final int position) {
		return itemAt(position);
	}

	public String itemAt(final int position) {
		return shownItems[position];
	}

	@Override
	public long getItemId(final int index) {
		return index;
	}

	@Override
	public View getView(final int index, final View row, final ViewGroup parent) {
		TextView item= null;

		// A new TextView is built on every call and the row argument is ignored.
		item= new TextView(activity);
		item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
			AbsListView.LayoutParams.WRAP_CONTENT));
		item.setMinHeight(ViewUtils.dpToPx(36));
		item.setText(shownItems[index]);

		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setMaxLines(1000);

		item.setPadding(ViewUtils.dpToPx(4), 0, ViewUtils.dpToPx(4), 0);

		return item;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				final FilterResults results= new FilterResults();

				// A null constraint leaves the results empty (count 0), which publishResults
				// treats as no matches.
				if (constraint != null) {
					final List<String> filtered= new ArrayList<String>();

					for (final String current : allItems) {
						if (current.toLowerCase().contains(constraint.toString().toLowerCase())) {
							filtered.add(current);
						}
					}

					// Example: with "ap" and the names Grape, Apple and apricot, all three contain
					// the text; Apple and apricot start with it and sort first, Apple before
					// apricot because compareTo puts uppercase first, and Grape comes last.
					final String filter= constraint.toString().toLowerCase();

					final String[] temp= filtered.toArray(new String[] {});

					Arrays.sort(temp, new Comparator() {
						@Override
						public int compare(final Object lhs, final Object rhs) {
							return comparePrefixFirst((String) lhs, (String) rhs);
						}

						public int comparePrefixFirst(final String one, final String other) {
							final boolean firstPrefix= one.toLowerCase().startsWith(filter);
							final boolean secondPrefix= other.toLowerCase().startsWith(filter);

							if (firstPrefix && !secondPrefix) {
								return -1;
							} else if (!firstPrefix && secondPrefix) {
								return 1;
							}

							return one.compareTo(other);
						}
					});

					results.values= temp;
					results.count= temp.length;
				}
				return results;
			}

			@Override
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				// No matches gives an empty shownItems and invalidates the view rather than just
				// refreshing it.
				if ((results != null) && (results.count > 0)) {
					shownItems= (String[]) results.values;
					notifyDataSetChanged();
				} else {
					shownItems= new String[] {};
					notifyDataSetInvalidated();
				}

				// For empty text the listener gets every name in load order, not the sorted filter
				// result.
				if ((constraint != null) && (constraint.length() != 0)) {
					listener.onItemsChanged(shownItems);
				} else {
					listener.onItemsChanged(allItems.toArray(new String[] {}));
				}
			}
		};
	}

	/**
	 * MODE_ALL replaces the list object, while MODE_SELECTED clears and refills the existing one;
	 * the listener is notified with all names in every mode.
	 */
	public void reload() {
		if (mode == MODE_ALL) {
			allItems= FoodEntryDatabase.getInstance().getFoodNames(entryType);
		} else if (mode == MODE_SELECTED) {
			final List<Tag> tags=
				DatabaseRegistry.getInstance().getCompositeDatabase(entryType.getGroup()).getUniqueComments(true);

			allItems.clear();

			for (final Tag current : tags) {
				allItems.add(current.getName());
			}
		}

		listener.onItemsChanged(allItems.toArray(new String[] {}));
	}

	/**
	 * Changing the kind reloads right away, so the listener receives the new name set before any
	 * new filtering runs.
	 */
	public void setEntryType(final EntryKind type) {
		entryType= type;
		reload();
	}
}
