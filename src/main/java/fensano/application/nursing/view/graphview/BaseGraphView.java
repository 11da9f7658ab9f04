/*
 * Holds the shared state for day-by-day graph views: the data store, the current profile, the
 * scaled row heights and the painters that subclasses draw with. A subclass calls setScale first
 * so the heights exist, then loadRecords to find the earliest and latest entries across the chosen
 * session types, and createPainters once the width is known. firstEntry and lastEntry bound the
 * days to draw, and hasData tells whether any entry was found.
 */
package fensano.application.nursing.view.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.model.Entry;

/**
 * Container class for all elements of the graph adapter, but
 * does not have the code to draw the graph itself.
 */
public class BaseGraphView extends View {

    protected SqlDatabase dataStore = DatabaseRegistry.getInstance().getSqlDatabase();

    // The first entry
    protected Entry firstEntry = null;
    // The last entry
    protected Entry lastEntry = null;

    // Current context to do lookups
    protected final Context context;

    protected Paint paint = new Paint();
    protected float scale = 1.0f;
    /**
     * Read once at construction; subclasses may overwrite it before loading records, since
     * loadRecords and mergeRange query with this field.
     */
    protected long profileId = Navigator.getInstance().getActiveProfileId();
    // Renders the bitmap of one day
    protected EntryBitmapRenderer headlinePainter = null;
    // Height of one line
    protected int lineHeight;
    // Height of date text
    protected int headlineHeight;

    protected HourGraph lineGraph = null;
    protected LegendPainter legendPainter = null;
    protected int legendHeight;

    public BaseGraphView(Context context) {
        super(context);
        this.context = context;
    }

    public BaseGraphView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public BaseGraphView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);
        this.context = context;
    }

    /**
     * Set scale to the view size.
     */
    public void setScale(float scale) {

        this.scale = scale;

        // All three heights scale from fixed base sizes, e.g. scale 2.0 gives lineHeight 32,
        // headlineHeight 32 and legendHeight 40; until this runs they stay 0.
        lineHeight = (int) (16 * scale);

        // Set static height for the headline with date
        headlineHeight = (int) (16 * scale);

        legendHeight = (int) (20 * scale);
    }

    public int getLegendHeight() {
        return legendHeight;
    }

    public int getHeadlineHeight() {
        return headlineHeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Load records from database.
     */
    public void loadRecords(SessionType mode) {

        // Feeding database
        firstEntry = null;
        // Both bounds are reset so a previous load never carries into a mode that excludes
        // nursing.
        lastEntry = null;
        if (mode == SessionType.All || mode == SessionType.Nursing) {
            firstEntry = FoodEntryDatabase.getInstance().getFirst(profileId);
            lastEntry = FoodEntryDatabase.getInstance().getLatest(profileId);
        }

        // Sleeping database
        if (mode == SessionType.All || mode == SessionType.Sleeping) {
            // Each later source only widens the range built so far, so the order of the sources
            // does not change the result.
            EntryPair entry = mergeRange(firstEntry, lastEntry, SleepingDatabase.getInstance());
            firstEntry = entry.first;
            lastEntry = entry.second;
        }

        // Pumping database
        if (mode == SessionType.All || mode == SessionType.Pumping) {
            EntryPair entry = mergeRange(firstEntry, lastEntry, PumpingDatabase.getInstance());
            firstEntry = entry.first;
            lastEntry = entry.second;
        }

        // Event database
        if (mode == SessionType.All || mode == SessionType.Event) {
            EntryPair entry = mergeRange(firstEntry, lastEntry, EventDatabase.getInstance());
            firstEntry = entry.first;
            lastEntry = entry.second;
        }
    }

    /**
     * Returns the union of the given range and the dao's first and latest entries for the profile.
     * If the given range is incomplete, the dao's pair replaces it outright, even when that pair
     * is null; if the dao lacks either end, the given range is kept. Otherwise the earlier start
     * and the later end win, e.g. an existing range of days 3 to 9 merged with a dao range of 1 to
     * 7 gives 1 to 9.
     */
    private EntryPair mergeRange(Entry first, Entry last, PumpingDao dao) {

        Entry firstS = dao.getFirst(profileId);
        Entry lastS = dao.getLatest(profileId);

        if (first == null || last == null) {
            first = firstS;
            last = lastS;
        } else {
            if (firstS != null && lastS != null) {
                // Start times decide the first entry and end times decide the last, so the range
                // covers whole sessions.
                if (firstS.getStartTime().before(first.getStartTime())) {
                    first = firstS;
                }

                if (lastS.getEndTime().after(last.getEndTime())) {
                    last = lastS;
                }
            }
        }
        EntryPair pair = new EntryPair();
        pair.first = first;
        pair.second = last;
        return pair;
    }

    /**
     * Check if there are any data to draw.
     */
    protected boolean hasData(Canvas canvas) {
        // Only firstEntry is checked; the canvas argument is not used.
        return firstEntry != null;
    }

    /**
     * Create painters.
     */
    protected void createPainters(int screenwidth, long profileId) {
        // Uses lineHeight and headlineHeight, so setScale must run before this or both painters
        // get zero heights.
        headlinePainter = new EntryBitmapRenderer(context, screenwidth, lineHeight, scale);
        lineGraph = new HourGraph(context, screenwidth, headlineHeight, scale, profileId);

        // Rendering init
        lineGraph.ensureBitmap();
    }

}
