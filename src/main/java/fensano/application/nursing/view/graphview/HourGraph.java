/*
 * Draws the header row of hour labels once into a cached bitmap and records the x position of each
 * of the 24 hours. The day strips use those positions for their dashed lines, so ensureBitmap must
 * run before getXPositions is read; until then the list is empty. draw paints the theme button
 * background and then the cached labels, and does nothing before ensureBitmap.
 */
package fensano.application.nursing.view.graphview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import fensano.application.nursing.R;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HourGraph extends GraphPainter {

	private Bitmap bitmap = null;
	private int width = 0;
	private int height = 0;
	private Paint backgroundPaint = new Paint();
	private RectF bounds = null;
	private List<Integer> xPos = new ArrayList<Integer>();
	private long startTime = 0;

	public HourGraph(Context context, int width, int height, float scale, long startTime) {
		super(scale, context);
		this.width = width;
		this.height = height;
		this.startTime = startTime;
	}

	/**
	 * Returns the live list, which ensureBitmap fills once with 24 entries.
	 */
	public List<Integer> getXPositions() {
		return xPos;
	}
	
	public void ensureBitmap() {
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			bitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = new Canvas(bitmap);
			drawHourLabels(canvas);
		}
	}

	public void draw(Canvas canvas) {
		if (bitmap != null) {
			if (bounds == null) {
				bounds = new RectF(0, 0, width, height);
			}
			backgroundPaint.setColor(ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Background, context));
			backgroundPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, width, height, backgroundPaint);
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}

	private void drawHourLabels(Canvas canvas) {
		List<Integer> pos = new ArrayList<Integer>();
		int num = 24;
		// Hour i sits at labelWidth + i × interval + startTime. A drawn label's width is carried
		// forward and reduced by interval for each skipped hour: with interval 30 and a 70-pixel
		// label, the next two hours are skipped (70, then 40) and the third is drawn (10).
		double interval = (width - labelWidth) / (double) num;
		int hourWidth = 0;
		for (int i = 0; i < num; i++) {
			int x = (int) (labelWidth + i * interval + startTime);
			xPos.add(x);
			// skip labels that would overlap the previous one
			if (hourWidth > interval) {
				hourWidth -= (int) interval;
			} else {
				pos.add(x);
				String timeLabel = " " + i + "h";
				hourWidth = TextFormatter.measureTextWidth(timeLabel, paint);
				canvas.drawText(timeLabel, x, paint.getTextSize() + 2, paint);
			}
		}
		// Dashed lines go only under labelled hours, while xPos keeps all 24.
		drawVerticalLines(canvas, paint, 0, height, pos);
	}
	
	public int getLabelWidth() {
		return labelWidth;
	}
}
