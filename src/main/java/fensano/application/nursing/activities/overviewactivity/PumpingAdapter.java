/*
 * Pumping overview adapter. It draws pumping rows with left and right labels, and sums a day's
 * pumping durations and volumes by name from the SummationResult. The header shows the count,
 * total duration with total volume, and per-side duration with volume for each side that has time.
 * SumPanel4 is hidden. Days without groups return no summary.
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
import fensano.application.nursing.layout.items.PumpingLayout;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PumpingAdapter extends BaseOverviewAdapter {
	public PumpingAdapter(BaseActivity activity) {
		super(activity, new PumpingLayout(activity), SessionListener.SessionType.Pumping,
				Category.Pumping);
	}

	@Override
	protected DayRowViews createItemView(List<CompositeEntry> list,
			CompositeEntry entry, CompositeEntry nextEntry, int position,
			ViewGroup parent, Boolean isChild) {

		// The same day-activity builder as nursing is used, with left and right labels; the entry
		// argument itself is not read.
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

		// Returns null for a day without pumping groups, so the combined overview skips this panel
		// for that day.
		if (list.size() == 0) {
			return null;
		}

		final MeasurementUnits measurementUnits = MeasurementUnits
				.getInstance();
		final String unit = measurementUnits.getVolumeUnitLabel();

		final double amountSum = result.getTotalByName("PumpingAmount");
		final double amountSumLeft = result
				.getTotalByName("PumpingLeftAmount");
		final double amountSumRight = result
				.getTotalByName("PumpingRightAmount");
		// Durations are truncated to int before formatting; volumes stay double and are formatted
		// in the user's volume unit.
		final int durationSum = (int) (result
				.getTotalByName("PumpingDuration"));
		final int durationSumLeft = (int) (result
				.getTotalByName("PumpingLeftDuration"));
		final int durationSumRight = (int) (result
				.getTotalByName("PumpingRightDuration"));

		View view1 = ThemeManager.getInstance().inflateLayout(
				R.layout.part_overview_summation, parent_, false);

		String namePlural = PluralForms.formatPumpings(list.size());
		((TextView) view1.findViewById(R.id.CountView)).setText(namePlural);

		// Duration and volume go on two lines in one text view. For example, 600 and 120 shows the
		// formatted 600 above the formatted 120 volume.
		String durationString = DateHelper.formatDurationSecondsOpt(
				durationSum, true, false)
				+ "\n"
				+ measurementUnits.formatMeasurement(amountSum,
						MeasurementType.Pumping);
		((TextView) view1.findViewById(R.id.SumTimeView))
				.setText(durationString);

		// A side is filled only when its duration is positive; otherwise the view keeps whatever
		// the inflated layout holds. A side with volume but no recorded duration is therefore not
		// shown.
		if (durationSumLeft > 0) {
			((TextView) view1.findViewById(R.id.Sum_1))
					.setText(res.getString(R.string.label_left)
							+ "\n"
							+ DateHelper.formatDurationSecondsOpt(
									durationSumLeft, true, false)
							+ "\n"
							+ measurementUnits.formatMeasurement(amountSumLeft,
									MeasurementType.Pumping));
		}
		if (durationSumRight > 0) {
			((TextView) view1.findViewById(R.id.Sum_2))
					.setText(res.getString(R.string.label_right)
							+ "\n"
							+ DateHelper.formatDurationSecondsOpt(
									durationSumRight, true, false)
							+ "\n"
							+ measurementUnits.formatMeasurement(
									amountSumRight, MeasurementType.Pumping));
		}

		// The pumping summary has no extra rows, so the fourth panel is removed from the layout.
		view1.findViewById(R.id.SumPanel4).setVisibility(View.GONE);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);

		return views;
	}
}
