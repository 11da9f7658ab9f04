/*
 * Each refresh clears the panel and adds a new day graph for the bound statistics; without an
 * earlier bind, nothing is drawn.
 */
package fensano.application.nursing.view.daygraph;

import android.view.View;

public class DayGraphPanel extends StatisticPanel {

	public DayGraphPanel(View view) {
		super(view);
	}

	@Override
	public void refresh() {
		super.refresh();

		DayGraphView graphView = new DayGraphView(view.getContext());
		getPanelView().addView(graphView);
		graphView.bindStatistic(statistic, statistics);
	}
}
