/*
 * Lists one row for each entry type from DayGraphSettings that the bound statistic's registry
 * enables, sorted by ValueOrderComparator. update rebuilds that list and stores the statistics.
 * getView inflates a row, sets the type's label, and binds a StatisticValueView to the statistics
 * and type.
 */
package fensano.application.nursing.view.daygraph;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.EntryType;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticValueAdapter extends BaseAdapter {

	private List<EntryType> values = new ArrayList<>();
	
	private SummationResult statistic = null;
	private List<SummationResult> statistics = new ArrayList<>();
	
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeManager themeManager = ThemeManager.getInstance();
		// A new row is inflated on every call.
		ViewGroup layout = (ViewGroup) themeManager.inflateLayout(R.layout.listitem_statistic_value_view, parent, false);
		
		EntryType value = values.get(position);
		
		TextView textView = (TextView) layout.findViewById(R.id.TextView);
		if (textView != null) {
			textView.setText(value.getLabel());
		}
		
		// The row layout must contain a StatisticView, since it is used without a null check.
		StatisticValueView view = (StatisticValueView) layout.findViewById(R.id.StatisticView);
		view.bindStatistic(statistic, statistics);
		view.setGroup(value);
		return (View) layout;
	}
	
	/**
	 * statistic must not be null, as its registry is read; an empty settings list leaves the
	 * adapter with no rows.
	 */
	public void update(SummationResult statistic, List<SummationResult> statistics) {
		List<EntryType> activeValues = DayGraphSettings.getInstance().getValues();
		values.clear();
		for (EntryType value : activeValues) {
			if (statistic.getRegistry().isEnabled(value.getName())) {
				values.add(value);
			}
		}
		Collections.sort(values, new ValueOrderComparator(statistic.getRegistry()));

		this.statistic = statistic;
		this.statistics = statistics;
		
		notifyDataSetInvalidated();
	}
}
