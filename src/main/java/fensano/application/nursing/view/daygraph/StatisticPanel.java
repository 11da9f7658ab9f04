/*
 * Base for panels inside a host view that holds a panel container and a list, both looked up by id
 * on each call. bind stores the statistics. refresh by default only clears both areas, and
 * subclasses add their content after that.
 */
package fensano.application.nursing.view.daygraph;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.summary.SummationResult;

import java.util.List;

public abstract class StatisticPanel {
	protected SummationResult statistic = null;
	protected List<SummationResult> statistics = null;

	protected final View view;
	
	public StatisticPanel(View view) {
		this.view = view;
	}
	
	public void bind(SummationResult statistic, List<SummationResult> statistics) {
		this.statistic = statistic;
		this.statistics = statistics;
	}
	
	public void refresh() {
		clearPanel();
	}

	public ViewGroup getPanelView() {
		View main = view.findViewById(R.id.StatisticPanelView);
		return (ViewGroup) main;
	}

	public ListView getListView() {
		return (ListView) view.findViewById(R.id.StatisticListView);
	}

	public void clearPanel() {
		getListView().setAdapter(null);
		getPanelView().removeAllViews();
	}
}
