/*
 * Draws a bar chart of one EntryType's total for each result in the list, one bar per result from
 * left to right. Bar width comes from the number of days in the overall range, and heights are
 * scaled against the largest total. Breastfeeding and pumping totals are drawn as stacked left and
 * right parts. Label sizes are reduced until the widest date label and the widest value label each
 * fit a bar. setGroup must be called before drawing.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.BreastfeedingType;
import fensano.application.nursing.summary.types.CryingType;
import fensano.application.nursing.summary.types.EntryType;
import fensano.application.nursing.summary.types.FoodAmountType;
import fensano.application.nursing.summary.types.FormulaType;
import fensano.application.nursing.summary.types.MothermilkType;
import fensano.application.nursing.summary.types.PumpingType;
import fensano.application.nursing.summary.types.SleepingType;
import fensano.application.nursing.summary.types.WaterType;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

import java.util.Date;
import java.util.HashMap;

public class StatisticValueView extends GraphViewBase
{
	private int labelSize = ViewUtils.dpToPx(12.0);
	private EntryType group;

	public StatisticValueView(Context context)
	{
		super(context);
	}

	public StatisticValueView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StatisticValueView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (statistic != null && statistics != null)
		{
			int height = getHeight();
			double width = getWidth();

			Date startTime = statistic.getStartDate();
			Date endTime = statistic.getEndDate();
			// Days rounded to the nearest whole number: a range of 6 days 14 h gives 6.58 + 0.5,
			// truncated to 7.
			double days = (int) ((endTime.getTime() - startTime.getTime()) / 1000.0 / 60.0 / 60.0 / 24.0 + 0.5);

			// The gap is 1% of the width: width 700 px with 7 days gives a gap of 7 and a bar
			// width of (700 - 49) / 7 = 93.
			int gap = (int) (width / 100.0);
			int barWidth = (int) ((width - gap * days) / days);
			int valuePadding = 4;
			// Leaves room below the bars for one line at the paint's current text size plus 4 px.
			int height2 = height - ((int) paint.getTextSize() + valuePadding);

			int i = 0;
			int left = 0;
			HashMap<String, Double> pinchesByKey = new HashMap<>();
			double maxTotal = 0;
			// The largest total over all results; it stays 0 if none is positive, and then no bar
			// is drawn because each bar needs total > 0.
			for (SummationResult statistic : statistics)
				maxTotal = Math.max(statistic.getTotal(group), maxTotal);

			int maxTextSize = ViewUtils.dpToPx(14.0);
			int maxTextSize2 = ViewUtils.dpToPx(14.0);

			// minimize text size to fit width
			for (SummationResult pinch : statistics)
			{
				// Dates get -2 dp padding, so they may slightly exceed the bar; values get 2 dp.
				// Each size is the smallest needed by any result, capped at 14 dp.
				maxTextSize = Math.min(maxTextSize, fitTextSize(DateHelper.getInstance().formatDayOfMonth(pinch.getStartDate()), barWidth, -2));
				maxTextSize2 = Math.min(maxTextSize2, fitTextSize(this.group.formatValue(pinch.getTotal(group)), barWidth, 2));
			}

			for (SummationResult item : statistics)
			{
				// Bars sit at i * (barWidth + gap); i also advances for zero totals, so every
				// result keeps its own slot.
				left = i * barWidth;
				left += i * gap;

				double total = item.getTotal(group);

				// Zero totals get neither a bar nor labels.
				if (total > 0)
				{
					// draw bars
					if (group instanceof BreastfeedingType)
						drawStackedBar(canvas, paint, item, "NursingLeft", "NursingRight", maxTotal, barWidth, left, height2, EntryKind.Nursing_Left,
								EntryKind.Nursing_Right);
					else if (group instanceof PumpingType)
						drawStackedBar(canvas, paint, item, "PumpingLeftAmount", "PumpingRightAmount", maxTotal, barWidth, left, height2,
								EntryKind.Pumping_Left, EntryKind.Pumping_Right);
					else
					{
						if (group instanceof FoodAmountType)
							paint.setColor(ThemeColors.getInstance().getColor(EntryKind.Feeding_Food));
						else if (group instanceof MothermilkType)
							paint.setColor(ThemeColors.getInstance().getColor(EntryKind.Feeding_Mothermilk));
						else if (group instanceof WaterType)
							paint.setColor(ThemeColors.getInstance().getColor(EntryKind.Feeding_Water));
						else if (group instanceof FormulaType)
							paint.setColor(ThemeColors.getInstance().getColor(EntryKind.Feeding_Formula));
						else if (group instanceof SleepingType)
							paint.setColor(ThemeColors.getInstance().getColor(EntryKind.Sleeping));
						else if (group instanceof CryingType)
							paint.setColor(ThemeColors.getInstance().getColor(EntryKind.Crying));
						else
							paint.setColor(group.getTypeId());

						// Height scales linearly: a total equal to maxTotal fills height2, and
						// half of it fills half.
						float top = (float) (height2 - total / maxTotal * height2);
						canvas.drawRect(left, top, left + barWidth, height2, paint);
					}

					// draw labels
					paint.setColor(textColor);
					String label1 = DateHelper.getInstance().formatDayOfMonth(item.getStartDate()) + ".";
					drawCenteredText(canvas, label1, maxTextSize, left, height2 + ViewUtils.dpToPx(2.0), barWidth);
					// The value label is left out when its fitted size is 8 or less.
					if (maxTextSize2 > 8)
						drawCenteredText(canvas, group.formatValue(total), maxTextSize2, left, height2 - ViewUtils.dpToPx(20.0), barWidth);
				}
				i++;
			}
		}
	}

	/**
	 * The left part is drawn up from the bottom and the right part stacked on it, each scaled by
	 * its value over maxTotal. For example, height 200, maxTotal 100, left 30 and right 50 give
	 * spans 140 to 200 and 40 to 140.
	 */
	private static void drawStackedBar(Canvas canvas, Paint paint, SummationResult pinch, String leftValue, String rightValue, double maxTotal,
			int barWidth, int left, int height, EntryKind kind1, EntryKind kind2)
	{
		double valueLeft = pinch.getTotal(pinch.getRegistry().getRecord(leftValue));
		double percent = valueLeft / maxTotal;
		paint.setColor(ThemeColors.getInstance().getColor(kind1));
		float top = (float) (height - height * percent);
		canvas.drawRect(left, top, left + barWidth, height, paint);

		double valueRight = pinch.getTotal(pinch.getRegistry().getRecord(rightValue));
		percent = valueRight / maxTotal;
		paint.setColor(ThemeColors.getInstance().getColor(kind2));
		canvas.drawRect(left, (float) (top - height * percent), left + barWidth, top, paint);
	}

	/**
	 * Starts at 28 px and steps down by 1 until the text fits the bar width minus the padding; the
	 * paint keeps the returned size. A negative padding widens the allowed width.
	 */
	private int fitTextSize(String text, int barWidth, int paddingDp)
	{
		int size = 28;
		paint.setTextSize(size);

		while (barWidth - ViewUtils.dpToPx(paddingDp) < TextFormatter.measureTextWidth(text, paint))
		{
			size--;
			paint.setTextSize(size);
		}
		return size;
	}

	/**
	 * Centres the label in the bar; the baseline lies textSize below top, so top is roughly the
	 * upper edge of the text.
	 */
	private void drawCenteredText(Canvas canvas, String label, int textSize, int left, int top, int barWidth)
	{
		paint.setTextSize(textSize);
		double textWidth = TextFormatter.measureTextWidth(label, paint);
		int padding = (int) ((barWidth - textWidth) / 2.0);
		canvas.drawText(label, padding + left, top + textSize, paint);
	}

	public void setGroup(EntryType group)
	{
		this.group = group;
	}
}
