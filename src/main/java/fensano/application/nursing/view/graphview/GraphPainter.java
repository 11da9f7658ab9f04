/*
 * Base for the graph painters: holds one shared Paint set to the primary text colour and to 12
 * scaled pixels of text, the display scale, and labelWidth, the space reserved on the left for a
 * date label. Subclasses draw with this paint and start their hour scale after labelWidth, so the
 * date strips and the hour header line up.
 */
package fensano.application.nursing.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import fensano.application.nursing.R;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.TextFormatter;

import java.util.Calendar;
import java.util.List;

public class GraphPainter {

	protected final Paint paint = new Paint();
	protected final float scale;
	protected final int textColor;
	protected final Context context;
	protected int labelWidth;

	public GraphPainter(float scale, Context context) {
		this.scale = scale;
		this.context = context;
		this.textColor = context.getResources().getColor(R.color.TextColor_Primary_Light);
		init();
	}

	/**
	 * Copies only the scale from the given painter; the colour, paint and label width are rebuilt
	 * from the new context.
	 */
	public GraphPainter(GraphPainter graph, Context context) {
		this.scale = graph.scale;
		this.context = context;
		this.textColor = context.getResources().getColor(R.color.TextColor_Primary_Light);
		init();
	}

	private void init() {
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(12 * scale);
		labelWidth = measureLabelWidth(paint);
	}

	protected void drawVerticalLines(Canvas canvas, Paint paint, int top, int bottom, List<Integer> positions) {
		// Draws with a copy of the paint so the 2-on-2-off dash effect does not stay on the
		// caller's paint.
		Paint myPaint = new Paint(paint);
		PathEffect effect = new DashPathEffect(new float[] { 2, 2 }, 0);
		myPaint.setPathEffect(effect);
		for (Integer pos : positions) {
			canvas.drawLine(pos, top, pos, bottom, myPaint);
		}
	}
	
	// width of the widest possible date label
	private int measureLabelWidth(Paint paint) {
		// Formats the last day of year 9999 as the widest date label, and adds 2 pixels of margin.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 9999);
		cal.set(Calendar.MONTH, Calendar.DECEMBER);
		cal.set(Calendar.DAY_OF_MONTH, 31);
		String dateLabel = DateHelper.getInstance().formatDate(cal.getTime());
		return TextFormatter.measureTextWidth(dateLabel, paint) + 2;
	}

}
