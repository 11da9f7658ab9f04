/*
 * Scroll view whose height is capped at 120 dp.
 */
package fensano.application.nursing.view.daygraph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import fensano.library.utilities.common.ViewUtils;

public class DayGraphScrollView extends ScrollView
{
	public DayGraphScrollView(Context context)
	{
		super(context);
	}

	public DayGraphScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DayGraphScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The height spec from the parent is replaced by AT_MOST 120 dp, so the view takes its
		// content height up to that limit and scrolls beyond it; the width spec is passed on
		// unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(120.0), MeasureSpec.AT_MOST));
	}

}
