/*
 * Draws a bar chart of each enabled entry type's distribution across one day, with dashed grid
 * lines and hour captions below. onDraw first scans each enabled distribution for a maximum per
 * formatZero() key, then paints bars scaled to that maximum, then draws the grid. The types come
 * from DayGraphSettings and their enablement from the bound statistic's registry.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.SparseArray;

import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.types.EntryType;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DayGraphView extends GraphViewBase {
	
	public DayGraphView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/* Draw all hourly values. */
		int heightTmp = getHeight();
		// The width is split into 96 slots. For a 1000 px view, 1000/96 is 10 by integer division,
		// and rounding 9.5 gives 10 px per slot, so one caption step is 40 px.
		long width = Math.round(getWidth() / (24 * 4) - 0.5);
		long timeStepWidth = 24 * width / 6;
		int paddingBorder = 4;
		int legendHeight = (int) paint.getTextSize() + paddingBorder;
		int height = heightTmp - legendHeight;
		
		if (statistic == null) {
			return;
		}
		
		StatsRegistry filter = statistic.getRegistry();
		long xStart = 0;
		
		/* Load all measure values and find maximum values. */
		Map<String, Double> listMaxima = new HashMap<>();
		List<EntryType> activeValues = DayGraphSettings.getInstance().getValues();
		for (EntryType value : activeValues) {
			if (!filter.isEnabled(value.getName())) { continue; }
			SparseArray<Double> list = statistic.getDistribution(value);
			if (list != null) {
				double max = 0;
				for (int i=0; i<list.size(); i++) {
					int hour = list.keyAt(i);
					double val = list.get(hour, 0.0);
					max = Math.max(max, val);
				}
				
				String valueName = value.formatZero();
				// Types sharing a formatZero() key share one maximum, so their bars are drawn to a
				// common scale.
				if (listMaxima.containsKey(valueName)) {
					max = Math.max(max, listMaxima.get(valueName));
				}
				listMaxima.put(valueName, max);
			}
		}
		
		/* Paint each value. */
		for (EntryType value : activeValues) {
			if (!filter.isEnabled(value.getName())) { continue; }
			SparseArray<Double> list = statistic.getDistribution(value);
			if (list == null) { continue; }

			double max = listMaxima.get(value.formatZero());
			for (int i=0; i<list.size(); i++) {
				int hour = list.keyAt(i);
				double val = list.get(hour, 0.0);
				// Skipping non-positive values also means max is above zero for every bar drawn,
				// so the division below is defined.
				if (val <= 0)
					continue;

				paint.setColor(value.getTypeId());
				int x = (int) (xStart + hour * width);
				// Top edge of the bar, measured down from 0: the maximum reaches the top, and half
				// of it reaches height/2.
				float dy = (float) (height - val / max * height);
				canvas.drawRect(x, dy, x + width, height, paint);
				paint.setColor(textColor);
			}
		}
		
		/* Draw legend. */
		drawHourGrid(canvas, paint, 0, 0, height, width, legendHeight);
	}
	
	private void drawHourGrid(Canvas canvas, Paint paint, int xStart, int yStart, int yEnd, long width, int legendHeight) {
		Paint paintDotted = new Paint(paint);
		PathEffect effect = new DashPathEffect(new float[] {2, 2}, 0);
		paintDotted.setPathEffect(effect);
		
		/* Draw a dashed line at each hour boundary. */

		long timeStepWidth = 24 * width / 6;
		
		for (int i=0; i<25; i++) {
			canvas.drawLine(xStart + i * width * 24 / 6, yStart, i * width * 24 / 6, yEnd, paintDotted);
		}

		/* Draw hour captions, skipping those that would overlap the previous one. */
		int textWidth = 0;
		// A caption wider than one step makes the following ones be skipped until its overhang is
		// used up: with 40 px steps and a 50 px caption, the next hour is skipped and the one
		// after is drawn.
		for (int i=0; i<24; i++) {
			if (textWidth > timeStepWidth) {
				textWidth -= timeStepWidth;
				continue;
			}
			
			String caption = i + "h ";
			textWidth = TextFormatter.measureTextWidth(caption, paint);
			int x = (int) (i * timeStepWidth) + xStart - textWidth / 2;
			// Keeps the first caption, centered on x=0, from being cut off at the left edge.
			x = Math.max(ViewUtils.dpToPx(1.0), x);
			canvas.drawText(caption, x, yEnd + legendHeight, paint);
		}
	}
}
