/*
 * Base view for the day graphs. It sets up a fill paint with 12 dp text in the theme's primary
 * light text color, and holds the statistic and list that subclasses draw from. bindStatistic
 * stores both and makes the view visible.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.common.ViewUtils;

import java.util.List;

public abstract class GraphViewBase extends View {

	/** General SQL core class. */
	protected SqlDatabase style = DatabaseRegistry.getInstance().getSqlDatabase();
	/** Paint used for drawing. */
	protected Paint paint = new Paint();

	/** Text color of the currently active theme for <em>this background</em>. */
	protected final int textColor;
	
	/**
	 * Stays null until bindStatistic runs; DayGraphView draws nothing while it is null.
	 */
	protected SummationResult statistic = null;
	protected List<SummationResult> statistics = null;

	public GraphViewBase(Context context) {
		super(context);
		// textColor must be set before initPaint, which copies it into the paint; each constructor
		// keeps that order.
		textColor = context.getResources().getColor(R.color.TextColor_Primary_Light);
		initPaint();
	}
	public GraphViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		textColor = context.getResources().getColor(R.color.TextColor_Primary_Light);
		initPaint();
	}
	public GraphViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textColor = context.getResources().getColor(R.color.TextColor_Primary_Light);
		initPaint();
	}

	private void initPaint() {
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(ViewUtils.dpToPx(12.0));
	}

	public void bindStatistic(SummationResult statistic, List<SummationResult> statistics) {
		this.statistic = statistic;
		this.statistics = statistics;
		setVisibility(View.VISIBLE);
	}
}
