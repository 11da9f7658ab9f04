/*
 * Sleeping overview adapter. It draws sleeping rows with sleeping and crying labels. A day is
 * summarized as separate sleep and cry counts and durations. The totals are read by name from the
 * SummationResult, while the counts are taken from the day's groups by checking their children's
 * kinds. No summary is returned when both totals are zero.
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
import fensano.application.nursing.layout.items.SleepingLayout;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SleepingAdapter extends BaseOverviewAdapter {
	public SleepingAdapter(BaseActivity activity) {
		super(activity, new SleepingLayout(activity), SessionListener.SessionType.Sleeping,
				Category.Sleeping);
	}

	@Override
	protected DayRowViews createItemView(List<CompositeEntry> list,
			CompositeEntry entry, CompositeEntry nextEntry, int position,
			ViewGroup parent, Boolean isChild) {

		// EntryKind.Sleeping is passed to the day-activity builder along with the two labels; the
		// entry argument is not read.
		return ViewUtils.buildDayActivityView(layoutFactory, list, nextEntry,
				position, parent, false, this.context.getResources().getString(
						R.string.label_sleeping), this.context.getResources()
						.getString(R.string.label_crying, isChild), EntryKind.Sleeping,
				isChild, false, false);
	}

	@Override
	public List<View> createSummaryViews(int groupPosition,
			SummationResult result, List<CompositeEntry> list, ViewGroup parent_) {

		Resources res = this.context.getResources();

		// The layout is inflated before it is known whether the day has anything to show; when
		// both totals are zero it is dropped and null is returned.
		View view2 = ThemeManager.getInstance().inflateLayout(
				R.layout.part_overview_summation_sleeping, parent_, false);

		// The totals are truncated to int and used as durations for the two time views.
		final Integer sumSleep = (int) (result.getTotalByName("Sleeping"));
		final Integer sumCry = (int) (result.getTotalByName("Crying"));

		List<View> views = null;

		// When sleep and cry totals are both zero, views stays null, which AllAdapter treats as no
		// sleeping summary.
		if (sumSleep != 0 || sumCry != 0) {
			views = new ArrayList<View>();
			int sleepCount = 0;
			int cryCount = 0;

			// Count each group at most once per kind
			for (Entry temp : list) {
				if (temp instanceof CompositeEntry) {
					boolean sleep = false;
					boolean cry = false;
					for (Entry sub : ((CompositeEntry) temp).getChildren()) {
						if (!sleep
								&& sub.getKind() == EntryKind.Sleeping) {
							++sleepCount;
							sleep = true;
						} else if (!cry
								&& sub.getKind() == EntryKind.Crying) {
							++cryCount;
							cry = true;
						}
					}
				}
			}

			// A kind with no groups has its count view hidden with GONE; its time view is left
			// unchanged.
			if (sleepCount != 0) {
				String namePlural = PluralForms.formatSleeps(sleepCount);
				((TextView) view2.findViewById(R.id.CountView))
						.setText(namePlural);
				((TextView) view2.findViewById(R.id.CountView))
						.setVisibility(View.VISIBLE);

				String durationString = DateHelper
						.formatDurationSecondsOpt(sumSleep, true, false);
				((TextView) view2.findViewById(R.id.SumTimeView))
						.setText(durationString);
			} else {
				((TextView) view2.findViewById(R.id.CountView))
						.setVisibility(View.GONE);
			}
			if (cryCount != 0) {
				String namePlural = PluralForms.formatCries(cryCount);
				((TextView) view2.findViewById(R.id.CountView2))
						.setText(namePlural);
				((TextView) view2.findViewById(R.id.CountView2))
						.setVisibility(View.VISIBLE);

				String durationString = DateHelper
						.formatDurationSecondsOpt(sumCry, true, false);
				((TextView) view2.findViewById(R.id.SumTimeView2))
						.setText(durationString);
			} else {
				((TextView) view2.findViewById(R.id.CountView2))
						.setVisibility(View.GONE);
			}

			views.add(view2);
		}

		return views;
	}
}
