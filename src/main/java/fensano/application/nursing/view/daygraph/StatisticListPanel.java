/*
 * Shows the bound statistics as a list. bind hands them to the adapter, which keeps them, and
 * refresh clears the panel and reattaches that adapter.
 */
package fensano.application.nursing.view.daygraph;

import android.view.View;

import fensano.application.nursing.summary.SummationResult;

import java.util.ArrayList;
import java.util.List;

public class StatisticListPanel extends StatisticPanel {

	private SummationResult statistic2 = null;
	private List<SummationResult> statistics2 = new ArrayList<>();
	private StatisticValueAdapter adapter = null;

	public StatisticListPanel(View view) {
		super(view);
		adapter = new StatisticValueAdapter();
	}

	@Override
	public void refresh() {
		super.refresh();
		// clearPanel, run by super.refresh, removed the adapter, so it is set again here.
		getListView().setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
	}
	
	@Override
	public void bind(SummationResult statistic, List<SummationResult> statistics) {
		if (adapter != null) {
			adapter.update(statistic, statistics);
		}
	}
}
