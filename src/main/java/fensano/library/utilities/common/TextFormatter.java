/*
 * Static helpers that format numbers and build styled text for app widgets (RemoteViews) and
 * activity TextViews. Two lazily created DecimalFormats use '.' as the decimal separator whatever
 * the locale. buildWidgetTitle builds a bold, sized headline followed by optional duration and
 * amount lines, and both setWidgetText and setViewTitle use it. computeSideFlags compares the
 * active profile's left and right nursing entries from the last day to suggest a side.
 */
package fensano.library.utilities.common;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Map;

public class TextFormatter
{

	/**
	 * Created on first use and shared afterward; the pattern allows up to ten fraction digits and
	 * no grouping, e.g. 1234.5 formats as "1234.5" and 0.25 as ".25".
	 */
	private static DecimalFormat plainFormat = null;

	public static DecimalFormat getPlainFormat()
	{
		if (plainFormat == null)
		{
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator('.');
			otherSymbols.setGroupingSeparator(' ');

			plainFormat = new DecimalFormat("##########.##########", otherSymbols);
		}
		return plainFormat;
	}

	private static DecimalFormat groupedFormat = null;

	private static DecimalFormat fixedFormat = null;

	/**
	 * Uses the locale's default pattern with its separators replaced, at most two fraction digits
	 * and no grouping, e.g. 3.14159 gives "3.14" and 2.0 gives "2".
	 */
	public static DecimalFormat getFixedFormat()
	{
		if (fixedFormat == null)
		{
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
			otherSymbols.setDecimalSeparator('.');
			otherSymbols.setGroupingSeparator(' ');

			fixedFormat = new DecimalFormat();
			fixedFormat.setDecimalFormatSymbols(otherSymbols);
			fixedFormat.setMaximumFractionDigits(2);
			fixedFormat.setMinimumFractionDigits(0);
			fixedFormat.setGroupingUsed(false);
		}
		return fixedFormat;
	}

	/**
	 * Sums the width of each character and rounds the total; an empty string gives 0.
	 */
	public static int measureTextWidth(String text, Paint paint)
	{
		float[] widths = new float[text.length()];
		paint.getTextWidths(text, 0, text.length(), widths);
		double text_width = 0;

		for (float w : widths)
		{
			text_width += w;
		}
		return (int) Math.round(text_width);
	}

	/**
	 * The duration line is added only when span is at least 0 and the amount line only when amount
	 * is at least 0, so -1 hides either one.
	 */
	public static SpannableStringBuilder buildWidgetTitle(Resources rm, int labelResource, long span, double amount, int viewId, boolean showSmallIcon, int textSize)
	{
		String main = rm.getString(labelResource);

		String titleString = main;

		if (span >= 0)
		{
			titleString += "\n" + DateHelper.formatDurationSeconds(span, false);
		}

		if (amount >= 0)
		{
			titleString += "\n" + PumpingEntry.formatAmount(amount);
		}

		// When both lines are hidden, two empty lines are added, so the title still spans three
		// lines.
		if (span < 0 && amount < 0)
			titleString += "\n\n";

		SpannableStringBuilder sb = new SpannableStringBuilder(titleString);

		int headlineSize = ViewUtils.dpToPx(textSize);

		// Size, bold and the optional italic cover only the label part, from 0 to main.length();
		// the added lines keep the view's own style.
		sb.setSpan(new AbsoluteSizeSpan(headlineSize), 0, main.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 0, main.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		if (showSmallIcon)
		{
			sb.setSpan(new StyleSpan(Typeface.ITALIC), 0, main.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return sb;
	}

	public static void setWidgetText(RemoteViews views, Resources rm, int labelResource, long span, double amount, int viewId, boolean showSmallIcon, int textSize)
	{
		SpannableStringBuilder sb = buildWidgetTitle(rm, labelResource, span, amount, viewId, showSmallIcon, textSize);

		views.setTextViewText(viewId, sb);
	}

	public static void setViewTitle(BaseActivity activity, int labelResource, long span, double amount, int viewId, boolean showSmallIcon)
	{
		Resources rm = activity.getResources();
		TextView label = (TextView) activity.findViewById(viewId);
		if (label != null)
		{
			// Activity titles use a fixed 12 dp headline, and the title is skipped when no view
			// with viewId exists.
			SpannableStringBuilder sb = buildWidgetTitle(rm, labelResource, span, amount, viewId, showSmallIcon, 12);
			label.setText(sb);
		}
	}

	/**
	 * The lookup relies on Baby's equals and hashCode; a baby without a map entry gets only its
	 * name.
	 */
	public static SpannableStringBuilder buildEventLabel(Map<Baby, Integer> eventCountMap, Baby baby, Resources rm)
	{
		String label = baby.getName();

		String word = rm.getString(R.string.label_count_event);

		if (eventCountMap.containsKey(baby))
		{
			String countString = "(" + eventCountMap.get(baby) + word + ")";
			label += "\n" + countString;
		}

		SpannableStringBuilder sb = new SpannableStringBuilder(label);
		int headlineSize = ViewUtils.dpToPx(10.0);
		// The 10 dp span starts just after the newline, e.g. a 3-letter name gives a span from
		// index 4 to the end of the count line.
		if (label.length() > baby.getName().length())
			sb.setSpan(new AbsoluteSizeSpan(headlineSize), baby.getName().length() + 1, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/**
	 * Returns {left, right}; both are false when the show-only-current-day setting is on.
	 */
	public static boolean[] computeSideFlags()
	{
		boolean showRightIndicator = false;
		boolean showLeftIndicator = false;

		Settings2 settings = Settings2.getInstance();

		boolean showOnlyCurrentDay = settings.getBoolean(Settings2.KeyShowOnlyCurrentDay);

		if (!showOnlyCurrentDay)
		{
			FoodEntryDatabase fdb = FoodEntryDatabase.getInstance();
			List<Entry> lastDayEntries = fdb.getEntriesLastDayNotEnded(Navigator.getInstance().getActiveProfileId());

			int countLeft = 0;
			int countRight = 0;

			long spanLeft = 0;
			long spanRight = 0;

			for (Entry entry : lastDayEntries)
			{
				// Kinds other than Nursing_Left are counted as right.
				BreastfeedingEntry completeEntry = (BreastfeedingEntry) entry;

				if (completeEntry.getKind() == EntryKind.Nursing_Left)
				{
					countLeft++;
					spanLeft += completeEntry.getSpan();
				}
				else
				{
					countRight++;
					spanRight += completeEntry.getSpan();
				}
			}

			// With no entries, 0.0/0 gives NaN, NaN < 0.5 is false, and so the right indicator is
			// chosen.
			double countScaleLeft = (double) countLeft / (countLeft + countRight);

			// When the durations add up to 0, the count ratio is used in their place to avoid
			// dividing by zero.
			double spanScaleLeft = (spanLeft + spanRight) == 0 ? countScaleLeft : (double) spanLeft / (spanLeft + spanRight);

			// Example: 3 left and 1 right with 600 s each give (0.75 + 0.5) / 2 = 0.625, so the
			// right side is suggested.
			double totalScaleLeft = (countScaleLeft + spanScaleLeft) / 2;

			// suggest the side that has been used less
			if (totalScaleLeft < 0.5)
				showLeftIndicator = true;
			else
				showRightIndicator = true;

		}

		return new boolean[]
		{ showLeftIndicator, showRightIndicator };
	}

	public static void setLastHeadline(RemoteViews views, String lastHeadline)
	{
		int headlineSize = getHeadlineSize(lastHeadline);
		
		SpannableStringBuilder sb = new SpannableStringBuilder(lastHeadline);
		// The size is given in dp and converted to pixels before it is applied to the whole
		// headline.
		sb.setSpan(new AbsoluteSizeSpan(ViewUtils.dpToPx(headlineSize)), 0, lastHeadline.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		views.setTextViewText(R.id.Widget_LastHeadline, sb);
	}

	/**
	 * On Nougat or later, a text of up to 40 characters gets 14 and a longer one 12; on earlier
	 * versions, a text longer than 40 gets 10 and a shorter one 12.
	 */
	private static int getHeadlineSize(String lastHeadline)
	{
		int headlineSize = 12;
		int length = lastHeadline.length();
		if(ViewUtils.isNougatOrLater())
		{
			if(length <= 40)
			{
				headlineSize = 14;
			}
		}
		else
		{
			if(length > 40)
			{
				headlineSize = 10;
			}
		}
		return headlineSize;
	}

}
