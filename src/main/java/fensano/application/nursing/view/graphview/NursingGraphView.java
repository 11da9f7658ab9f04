/*
 * Draws one bitmap row per day, newest first, below a headline, then the legend and the hour
 * graph. drawRange stores a window of days given by dates and by an offset and limit counted in
 * days, reloads the entry bounds for the mode and profile, and draws through the view's normal
 * draw path, which reaches onDraw. Progress and cancellation hooks are optional; when set, onDraw
 * reports a percentage per row and stops early on request.
 */
package fensano.application.nursing.view.graphview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.exchange.CancelCheck;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * View class to show bitmap of days for nursing/sleeping/feeding.
 */
public class NursingGraphView extends BaseGraphView {
    private ProgressbarDialog progressDialog = null;
    private CancelCheck stopChecker = null;
    private int offset = -1;
    private int limit = -1;
    private Date rangeStart = null;
    private Date rangeEnd = null;
    private SessionType mode = SessionType.Nursing;

    public NursingGraphView(Context context) {
        super(context);
        setScale(1.0f);
    }

    /**
     * The fields are set before loadRecords and draw because onDraw reads them instead of taking
     * arguments.
     */
    public void drawRange(Canvas canvas, int offset, int limit, Date rangeStart, Date rangeEnd, SessionType mode, long profileId) {
        this.offset = offset;
        this.limit = limit;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.mode = mode;
        this.profileId = profileId;
        loadRecords(mode);
        draw(canvas);
    }

    public void setProgressbarDialog(ProgressbarDialog dialog) {
        this.progressDialog = dialog;
    }

    public void setCheckStopFlag(CancelCheck ctf) {
        this.stopChecker = ctf;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasData(canvas)) {
            // Painters are rebuilt on every draw from the current width, so a size change is
            // picked up at the next draw.
            createPainters(getWidth(), 0);
            Calendar calendar = Calendar.getInstance();
            // This local shadows the field of the same name: it is the start of the first entry's
            // day and ends the backward walk, while this.rangeStart is the caller's window.
            java.util.Date rangeStart = DateHelper.getInstance().startOfDay(firstEntry.getStartTime());
            // Used only as the progress denominator.
            int dayRange = DateHelper.getInstance().daysBetween(this.rangeStart, this.rangeEnd);
            if (lastEntry != null) {
                java.util.Date lastDay = DateHelper.getInstance().startOfDay(lastEntry.getEndTime());
                calendar.setTime(lastDay);

                java.util.Date currentDate;
                int ypos = getHeadlineHeight();

                int entries = 0;
                double objects = 0;
                java.util.Date firstDay = null;
                // Walks backwards one day at a time from the last entry's day while rows still
                // fit, allowing one partly visible row past the bottom. Days outside the window
                // are skipped without counting; entries counts days inside it, so offset skips the
                // newest ones and limit is an absolute end index, e.g. offset 10 and limit 20 draw
                // days 10 to 19.
                while (ypos < getHeight() + lineHeight && !calendar.getTime().before(rangeStart)) {
                    if (this.rangeStart != null) {
                        if (calendar.getTime().before(this.rangeStart)) {
                            calendar.add(Calendar.DAY_OF_YEAR, -1);
                            continue;
                        }
                    }
                    if (this.rangeEnd != null) {
                        if (calendar.getTime().after(this.rangeEnd)) {
                            calendar.add(Calendar.DAY_OF_YEAR, -1);
                            continue;
                        }
                    }
                    if (entries < offset) {
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        entries++;
                        continue;
                    }
                    if (limit > 0) {
                        if (entries >= limit) {
                            break;
                        }
                    }
                    firstDay = (firstDay == null) ? calendar.getTime() : firstDay;
                    currentDate = calendar.getTime();

                    // Draw all elements of the row
                    canvas.drawBitmap(headlinePainter.drawDay(currentDate, lineGraph.getXPositions(), mode, profileId), 0, ypos, paint);

                    // Next date
                    calendar.add(Calendar.DAY_OF_YEAR, -1);

                    if (progressDialog != null) {
                        double range = dayRange;
                        if (offset > 0 && limit > 0) {
                            if (offset != limit) {
                                range = limit - offset;
                            }
                        }
                        // Progress is rows drawn over the window's day span, or over limit minus
                        // offset when both are positive and differ, clamped to 0 to 99 so
                        // completion is left to the caller; e.g. 5 rows of a 10-day span report
                        // 50.
                        int prgVal = Math.min(99, Math.max(0, (int) (objects / range * 100)));
                        progressDialog.updateProgress(prgVal);
                    }
                    if (stopChecker != null) {
                        if (stopChecker.isStopRequested()) {
                            // Returning here skips the legend and the hour graph as well.
                            return;
                        }
                    }
                    entries++;
                    objects++;
                    ypos += lineHeight;
                }

                // Draw legend
                legendPainter.drawLegend(canvas, (getHeight() - legendHeight), mode, profileId, scale, 12, 10, 1, 8, 30);
            }

            // Draw Hour graph
            lineGraph.draw(canvas);
        }
    }

    @Override
    protected void createPainters(int screenwidth, long profileId) {
        super.createPainters(screenwidth, profileId);
        // The legend spans the view width and legendHeight, and onDraw places it in the bottom
        // legendHeight pixels.
        legendPainter = new LegendPainter(context, legendHeight, getWidth());
    }
}
