/*
 * List adapter with one checkbox row per EntryType. Each box is checked from the registry's
 * enabled state, and toggling it writes back to the registry. Rows come from DayGraphSettings'
 * value list, sorted with ValueOrderComparator, when reload is called; before that the list is
 * empty.
 */
package fensano.application.nursing.view.daygraph;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.types.EntryType;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DayGraphVisibilityAdapter extends BaseAdapter
{
	private final StatsRegistry calculator;
	private List<EntryType> items = new ArrayList<>();

	public DayGraphVisibilityAdapter(StatsRegistry calculator)
	{
		this.calculator = calculator;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final EntryType type = items.get(position);
		// A new row is inflated on every call and convertView is not reused, so each row's
		// listener holds only its own type.
		View view = ThemeManager.getInstance().inflateLayout(R.layout.settings_item_checkbox, parent, false);

		TextView line1 = (TextView) view.findViewById(R.id.TextView);
		line1.setText(type.getLabel());
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.Checkbox);
		// The enabled state is read by type name but written by type object.
		boolean enabled = calculator.isEnabled(type.getName());
		checkbox.setChecked(enabled);

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				calculator.setEnabled(type, isChecked);
			}
		});

		return view;
	}

	public void reload()
	{
		// Collections.sort reorders the list returned by getValues in place; an empty list, as set
		// while a calculation is pending, gives an empty dialog.
		items = DayGraphSettings.getInstance().getValues();
		Collections.sort(items, new ValueOrderComparator(calculator));
	}
}
