/*
 * Renders day bitmaps on a background thread. Other threads call requestDate, addDate, pause,
 * resumeRendering and terminate, which only set flags or the queue; run checks those flags every
 * half second, and when a refresh is due it renders the dates near the requested one that the
 * shared BitmapCache lacks, then drains the queue. configure sets the headline height and line ids
 * passed to every render, so it belongs before start.
 */
package fensano.application.nursing.view.graphview;

import android.content.Context;

import fensano.application.nursing.Navigator;
import fensano.library.utilities.common.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Bitmap renderer thread.
 */
public class LinePainterThread extends Thread {

    private EntryBitmapRenderer cache = null;
    private int headlineHeight = 0;
    private List<Integer> lineIds = new ArrayList<>();
    private volatile java.util.Date pendingDate = null;
    private volatile boolean running = true;

    private volatile boolean paused = false;
    private volatile boolean needsRefresh = true;
    private List<Date> dateQueue = new ArrayList<>();

    public LinePainterThread(Context c, EntryBitmapRenderer cache) {
        super();
        // The thread renders through its own renderer built from the one passed in, not through
        // the caller's instance.
        this.cache = new EntryBitmapRenderer(c, cache);
    }

    @Override
    public void run() {
        while (true) {
            try {
                if (!running) {
                    break;
                }

                if (cache != null && needsRefresh && !paused) {
                    // Cleared before rendering, so a request arriving mid-render sets it again,
                    // making renderDates stop early and the loop start over with the newer date.
                    needsRefresh = false;

                    // Render the requested day first
                    List<Date> target = BitmapCache.getInstance().getNearbyDates(pendingDate);

                    renderDates(target);

                    // Render queued dates
                    while (dateQueue.size() > 0) {
                        Date date = pollDate();
                        // Queued dates are rendered with no cache check and a null date list.
                        cache.getBitmap(null, date, headlineHeight, lineIds,
                                Navigator.getInstance().getSessionType(),
                                Navigator.getInstance().getActiveProfileId());
                    }

                } else {
                    // An interrupt during this sleep is caught below and ends the thread.
                    Thread.sleep(500);
                }
            } catch (InterruptedException ex) {
                AppLogger.reportError("LinePainterThread", "Thread exception");
                AppLogger.reportError("LinePainterThread", ex.getStackTrace().toString());
                break;
            }
        }
    }

    private void renderDates(List<Date> dates) {
        for (Date date : dates) {
            // Checked before each date so a newer request, a pause or terminate cuts a batch
            // short.
            if (needsRefresh || paused || !running) {
                break;
            }
            if (!BitmapCache.getInstance().contains(date)) {
                cache.getBitmap(dates, date, headlineHeight, lineIds, Navigator.getInstance().getSessionType(), Navigator.getInstance().getActiveProfileId());
            }
        }
    }

    private synchronized Date pollDate() {
        return dateQueue.remove(0);
    }

    public synchronized void requestDate(Date date) {
        pendingDate = date;
        needsRefresh = true;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void terminate() {
        this.running = false;
    }

    public synchronized void resumeRendering() {
        needsRefresh = true;
        paused = false;
    }

    public synchronized void configure(int headlineHeight, List<Integer> lineIds) {
        this.headlineHeight = headlineHeight;
        this.lineIds = lineIds;
    }

    public synchronized void addDate(Date date) {
        // Duplicates are ignored; a new date also clears the pause and triggers a refresh.
        if (dateQueue.contains(date)) {
            return;
        }
        dateQueue.add(date);
        needsRefresh = true;
        paused = false;
    }
}
