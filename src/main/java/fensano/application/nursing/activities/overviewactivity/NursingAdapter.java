/*
 * Nursing overview adapter. It draws feeding rows through the shared day-activity builder with
 * left and right labels. It summarizes a day as a meal count, a total of the left and right
 * durations, a per-side breakdown and the feeding summary rows. When a day has no groups it
 * returns no summary, so AllAdapter adds nothing for nursing that day.
 */
package fensano.application.nursing.activities.overviewactivity;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.layout.PluralForms;
import fensano.application.nursing.layout.items.FoodLayout;
import fensano.application.nursing.layout.summation.FeedingSummary;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class NursingAdapter extends BaseOverviewAdapter {
	public NursingAdapter(BaseActivity activity) {
		super(activity, new FoodLayout(activity), SessionListener.SessionType.Nursing,
				Category.Food);
	}

	@Override
	public DayRowViews createItemView(List<CompositeEntry> list,
			CompositeEntry entry, CompositeEntry nextEntry, final int position,
			ViewGroup parent, Boolean isChild) {

		// The row is built from the whole day list and the position rather than from the entry,
		// with nextEntry used for a group that continues from earlier.
		return ViewUtils.buildDayActivityView(layoutFactory, list, nextEntry,
				position, parent, false, context.getResources().getString(
						R.string.label_left), context.getResources()
						.getString(R.string.label_right), null, isChild, false,
				false);
	}

	@Override
	public List<View> createSummaryViews(int groupPosition,
			SummationResult result, List<CompositeEntry> list, ViewGroup parent_) {

		Resources res = this.context.getResources();

		// An empty day yields null rather than an empty list, which appendSummary in AllAdapter
		// treats as no nursing summary.
		if (list.size() == 0) {
			return null;
		}

		View view1 = ThemeManager.getInstance().inflateLayout(
				R.layout.part_overview_summation, parent_, false);

		// The count is the number of groups in the list, not the number of individual entries.
		String namePlural = PluralForms.formatMeals(list.size());
		((TextView) view1.findViewById(R.id.CountView)).setText(namePlural);

		// The side totals are truncated to long and their sum is formatted as a duration. For
		// example, 600 on the left and 300 on the right shows 900 formatted in SumTimeView.
		long leftSum = (long) result.getTotalByName("NursingLeft");
		long rightSum = (long) result.getTotalByName("NursingRight");

		String durationString = DateHelper.formatDurationSecondsOpt(leftSum
				+ rightSum, true, false);
		((TextView) view1.findViewById(R.id.SumTimeView))
				.setText(durationString);

		// A side with a zero total is made INVISIBLE rather than GONE, so the other side keeps its
		// place in the layout.
		if (leftSum > 0) {

			((TextView) view1.findViewById(R.id.Sum_1))
					.setText(res.getString(R.string.label_left)
							+ "\n"
							+ DateHelper.formatDurationSecondsOpt(leftSum,
									true, false));
		} else {
			view1.findViewById(R.id.Sum_1).setVisibility(View.INVISIBLE);
		}
		if (rightSum > 0) {

			((TextView) view1.findViewById(R.id.Sum_2))
					.setText(res.getString(R.string.label_right)
							+ "\n"
							+ DateHelper.formatDurationSecondsOpt(rightSum,
									true, false));
		} else {
			view1.findViewById(R.id.Sum_2).setVisibility(View.INVISIBLE);
		}

		// The feeding rows are drawn into SumPanel4 from the same result, below the count and time
		// panels.
		FeedingSummary feedingSummary = new FeedingSummary();
		feedingSummary
				.renderRows(
						(ViewGroup) view1.findViewById(R.id.SumPanel4),
						result, false);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);

		return views;
	}
}
