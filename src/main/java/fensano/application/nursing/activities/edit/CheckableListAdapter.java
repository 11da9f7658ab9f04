/*
 * Shows the feeding-food names from the food database as checkbox rows and tracks which names the
 * user ticks. reload replaces the name list and invalidates the view. getView builds each row and
 * wires its checkbox and label to the shared selected list, and getSelected hands that same list
 * to callers. Selection is kept by name and is not cleared by reload, so ticks for names still
 * present stay checked after a reload.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to enable displaying a list of food names with the option to check individual items.
 */
public class CheckableListAdapter extends BaseAdapter {
	private List<String> items= new ArrayList<String>();

	private BaseActivity context= null;
	/**
	 * Names currently ticked, in the order they were ticked; check listeners add and remove
	 * entries here.
	 */
	private List<String> selected= new ArrayList<String>();

	public CheckableListAdapter(final BaseActivity context) {
		this.context= context;

		reload();
	}

	public void reload() {
		items= FoodEntryDatabase.getInstance().getFoodNames(EntryKind.Feeding_Food);

		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so a row never carries
		// a listener bound to another position.
		final View output= ThemeManager.getInstance().inflateLayout(R.layout.settings_item_checkbox, parent, false);

		final CheckBox box= (CheckBox) output.findViewById(R.id.Checkbox);
		// The checked state is set before the listener is attached, so restoring it does not fire
		// the listener or add the name a second time.
		box.setChecked(selected.contains(items.get(position)));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				if (isChecked) {
					selected.add(items.get(position));
				} else {
					selected.remove(items.get(position));
				}
			}
		});

		final TextView label= (TextView) output.findViewById(R.id.TextView);
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Tapping the label flips the box, which fires the check listener above, so
				// selection is updated in one place only.
				box.setChecked(!box.isChecked());
			}
		});

		label.setText(items.get(position));

		return output;
	}

	/**
	 * Returns the live list rather than a copy, so later ticks show up in it and callers that
	 * change it change which boxes render checked.
	 */
	public List<String> getSelected() {
		return selected;
	}
}
