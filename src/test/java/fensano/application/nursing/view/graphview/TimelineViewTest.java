/*
 * Draws the timeline tab into an ARGB bitmap and reads single pixels to find the bars. NATIVE
 * graphics mode makes Robolectric render real pixels, so a zero pixel means nothing was drawn
 * there. Both tests store a two-hour sleep from 12:00 to 14:00 one day back and map hours linearly
 * across the width to the right of the label column. The second test zooms in, covers the timeline
 * with another screen and goes back. It then expects ZoomOut disabled and the bar where the
 * unzoomed day places it.
 */
package fensano.application.nursing.view.graphview;

import static fensano.application.nursing.activities.overviewactivity.OverviewActivityTest.at;
import static fensano.application.nursing.activities.overviewactivity.OverviewActivityTest.clickTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.TimelineActivity;
import fensano.application.nursing.activities.edit.ConverterActivity;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.dayactivity.DayAppState;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The timeline as its tab opens it, drawn into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineViewTest {

    @Test
    public void drawsYesterdaysSleepAsABarOverItsHours() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Sleeping);
        long profile = Navigator.getInstance().getActiveProfileId();
        // The entry runs from 12:00 to 14:00 one day back, so its bar covers hours 12 to 14 of the
        // newest day's strip.
        SleepingDatabase.getInstance().saveEntry(new IntervalRecord(-1, profile, at(-1, 12, 0), at(-1, 14, 0), EntryKind.Sleeping, -1), true);

        clickTab(host, R.string.label_view_graph);

        assertTrue(host.started().toString(), host.top() instanceof TimelineActivity);
        TimelineView view = (TimelineView) host.top().findViewById(R.id.NursingGraphView);
        int width = view.getWidth(), height = view.getHeight();
        // Layout must already have given the view a size, or no bitmap could be made. The message
        // shows the size if it did not.
        assertTrue(width + "x" + height, width > 0 && height > 0);
        // A new ARGB_8888 bitmap starts fully transparent (all zero), so any non-zero pixel
        // afterwards was drawn by the view.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // the newest day is the first strip below the hour header; the bar is in its middle
        int y = view.getHeadlineHeight() + view.getLineHeight() / 2;
        int offset = view.lineGraph.getLabelWidth();
        // x = offset + hour × (width − offset) / 24. For example, with width 1000 and offset 40,
        // perHour is 40, so 13:30 falls at x = 580 and 10:30 at x = 460.
        double perHour = (width - offset) / 24.0;
        // 13:30 lies inside the bar. 10:30 and 15:30 lie an hour and a half outside each end, so
        // on this row they must stay untouched.
        assertNotEquals(0, bitmap.getPixel((int) (offset + 13.5 * perHour), y));
        assertEquals(0, bitmap.getPixel((int) (offset + 10.5 * perHour), y));
        assertEquals(0, bitmap.getPixel((int) (offset + 15.5 * perHour), y));
    }

    @Test
    public void zoomedInTimelineShowsTheWholeDayAgainAfterLeavingAndComingBack() throws Exception {
        AppHost host = DayAppState.startOn(SessionType.Sleeping);
        long profile = Navigator.getInstance().getActiveProfileId();
        SleepingDatabase.getInstance().saveEntry(new IntervalRecord(-1, profile, at(-1, 12, 0), at(-1, 14, 0), EntryKind.Sleeping, -1), true);
        clickTab(host, R.string.label_view_graph);
        // Zooms in one level before the timeline is covered.
        host.click(R.id.ZoomIn);

        // another screen covers the timeline (onStop), then back returns to it (onStart): level 1 again
        ConverterActivity.start((BaseActivity) host.top());
        host.settle();
        host.back();
        assertTrue(host.started().toString(), host.top() instanceof TimelineActivity);
        // A disabled ZoomOut means the timeline came back at its lowest zoom level.
        assertFalse(host.top().findViewById(R.id.ZoomOut).isEnabled());

        TimelineView view = (TimelineView) host.top().findViewById(R.id.NursingGraphView);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int offset = view.lineGraph.getLabelWidth();
        // Same arithmetic as the first test, now on the redrawn view: the bar must again cover
        // 13:30 of the full 24-hour width.
        double perHour = (view.getWidth() - offset) / 24.0;
        assertNotEquals("bar at 13:30 of the unzoomed day", 0,
                bitmap.getPixel((int) (offset + 13.5 * perHour), view.getHeadlineHeight() + view.getLineHeight() / 2));
    }
}
