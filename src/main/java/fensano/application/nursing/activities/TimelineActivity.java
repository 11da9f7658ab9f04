/*
 * Adds zoom buttons to the timeline graph page that step between levels 1 and 3. Each step sets
 * the page width to the level times the graph width measured at the first zoom. zoomTo records
 * that base width, applies the new width and level, and calls updateZoomButtons to enable only the
 * directions still possible. onStart attaches the listeners and resets the view to level 1 each
 * time the activity starts.
 */
package fensano.application.nursing.activities;

import android.view.View;
import android.widget.ImageView;

import fensano.application.nursing.R;
import fensano.application.nursing.view.graphview.TimelineView;
import fensano.library.utilities.icons.ColorIconFactory;

public class TimelineActivity extends ButtonBaseActivity {
    /**
     * -1 means not yet measured; zoomTo reads the graph width on the first zoom, after the view
     * has been laid out.
     */
    private int baseWidth = -1;
    /**
     * Stays between 1 and 3, because each button handler refuses to step past its end.
     */
    private int zoomLevel = 1;

    @Override
    public void onStart() {
        super.onStart();

        final TimelineView graphView = (TimelineView) this.findViewById(R.id.NursingGraphView);
        final ImageView zoomInButton = (ImageView) this.findViewById(R.id.ZoomIn);
        ColorIconFactory.setStateIcon(zoomInButton, R.drawable.icon_plus_white, false, 28);
        final ImageView zoomOutButton = (ImageView) this.findViewById(R.id.ZoomOut);
        ColorIconFactory.setStateIcon(zoomOutButton, R.drawable.icon_minus_white, false, 28);
        // Zoom-out starts disabled because level 1 is the minimum.
        zoomOutButton.setEnabled(false);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomLevel != 3) {
                    zoomTo(graphView, 1, zoomInButton, zoomOutButton);
                }
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomLevel != 1) {
                    zoomTo(graphView, -1, zoomInButton, zoomOutButton);
                }
            }
        });

        // When the activity starts again after zooming, this restores the base width at level 1.
        // It is skipped if no width was ever measured or the level is already 1.
        if (this.baseWidth >= 0 && zoomLevel != 1) {
            graphView.setPageWidth(this.baseWidth, 1);
        }
        zoomLevel= 1;
        updateZoomButtons(zoomInButton, zoomOutButton, zoomLevel);
    }

    private void zoomTo(final TimelineView graphView, final int delta, final ImageView zoomInButton, final ImageView zoomOutButton) {
        if(this.baseWidth < 0) {
            this.baseWidth= graphView.getWidth();
        }
        final int level= this.zoomLevel + delta;
        final int width= this.baseWidth * level;

        // Only the step to level 3 is capped. For example, a base of 1500 gives 4500, which
        // exceeds 4000, so zoom-in is disabled and the level stays at 2. A base of 1200 gives
        // 3600, so the zoom goes ahead.
        if(level == 3 && width > 4000) {
            // Do not zoom in beyond a width of 4000
            zoomInButton.setEnabled(false);
        }
        else {
            graphView.setPageWidth(width, level);
            this.zoomLevel = level;
            updateZoomButtons(zoomInButton, zoomOutButton, level);
        }
    }

    private void updateZoomButtons(final ImageView zoomInButton, final ImageView zoomOutButton, final int level) {
        // Level 1 allows only zoom-in, level 3 allows only zoom-out, and level 2 allows both.
        if (level == 1) {
            zoomInButton.setEnabled(true);
            zoomOutButton.setEnabled(false);
        }
        else if (level == 3) {
            zoomInButton.setEnabled(false);
            zoomOutButton.setEnabled(true);
        }
        else {
            zoomInButton.setEnabled(true);
            zoomOutButton.setEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_graph;
    }
}
