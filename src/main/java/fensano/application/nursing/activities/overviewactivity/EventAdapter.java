/*
 * Event-category overview: each row is a composite row built from its single entry. The day header
 * always gets exactly one summary view, in which the count, time and third panels are hidden and
 * only the add-on totals are rendered, even on days without events.
 */
package fensano.application.nursing.activities.overviewactivity;

import android.view.View;
import android.view.ViewGroup;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.layout.items.EventItemBuilder;
import fensano.application.nursing.layout.summation.AddonSummary;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseOverviewAdapter {
	public EventAdapter(BaseActivity activity) {
		super(activity, new EventItemBuilder(activity), SessionListener.SessionType.Event,
				Category.Event);
	}


	@Override
	public DayRowViews createItemView(List<CompositeEntry> list,
			CompositeEntry entry, CompositeEntry nextEntry, final int position,
			ViewGroup parent, Boolean isChild) {
		
		// The list, neighbour entry and position are not used; the row depends only on the entry
		// itself.
		return layoutFactory.createCompositeRow(parent, entry, null,
				null, true, false, false, false, false);
	}

	@Override
	public List<View> createSummaryViews(int groupPosition,
			SummationResult result, List<CompositeEntry> list, ViewGroup parent_) {
		
		// Never returns null, so in the combined overview this panel is added to every day header.
		final AddonSummary addonSummary = new AddonSummary();
		
		View view = ThemeManager.getInstance().inflateLayout(R.layout.part_overview_summation, parent_, false);
		
		// The shared summation layout is reused, but only SumPanel4 stays visible, filled by
		// AddonSummary from the day's totals.
		view.findViewById(R.id.CountView).setVisibility(View.GONE);
		view.findViewById(R.id.SumTimeView).setVisibility(View.GONE);
		view.findViewById(R.id.SumPanel3).setVisibility(View.GONE);
		addonSummary.renderEntries((ViewGroup) view.findViewById(R.id.SumPanel4), result, false);
		
		List<View> views = new ArrayList<View>();
		views.add(view);
		
		return views;
	}
}
