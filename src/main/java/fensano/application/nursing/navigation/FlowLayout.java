package fensano.application.nursing.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import fensano.library.utilities.common.ViewUtils;

/**
 * Lays children out left to right in square cells of cellSize dp, starting a new row whenever the
 * next cell would pass the right edge.
 */
public class FlowLayout extends LinearLayout {

    private int cellSize = 40;

    public FlowLayout(Context context) {
        super(context);
        // Initially, always the horizontal orientation is used.
        setOrientation(HORIZONTAL);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The usable width excludes the horizontal padding, and the division below truncates: 330
        // px with a 100 px cell gives 3 columns.
        double width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int cell = ViewUtils.dpToPx(cellSize);

        // Calculate how many items can be placed in one line
        int columns = Math.max(1, (int) (width / cell));

        // Calculate how many rows are necessary
        double rows = Math.ceil((double) getChildCount() / columns);

        setMeasuredDimension(widthMeasureSpec, (int) rows * cell + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int spacing = ViewUtils.dpToPx(1.0);
        int cell = ViewUtils.dpToPx(cellSize);

        double width = r - l - getPaddingRight();

        final int count = getChildCount();

        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {

                // The wrap test uses the width r - l less the right padding; a row holds at least one child.
                if (xpos > getPaddingLeft() && xpos + cell > width) {
                    xpos = getPaddingLeft();
                    ypos += cell;
                }

                // Each child is inset by one spacing on the top and left and by two on the right
                // and bottom, so it is cell minus three spacings wide and high.
                child.layout(xpos + spacing, ypos + spacing,
                        xpos + cell - spacing * 2, ypos + cell - spacing * 2);
                xpos += cell;

            }
        }

    }

}
