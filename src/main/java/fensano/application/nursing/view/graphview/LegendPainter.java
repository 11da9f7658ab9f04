/*
 * Draws the graph legend: for each session type the mode includes, a group of text labels each
 * followed by a coloured swatch, then the active profile's name right-aligned on the last row.
 * drawLegend moves a pen position from left to right, passing xpos into drawEntry and taking back
 * the new position after each label, and adds the padding between items itself. Whether groups
 * wrap onto new rows depends on numberOfLines, and every size arrives unscaled and is multiplied
 * by scale here. The paint inherited from GraphPainter is shared, so each drawing step sets its
 * own colour first.
 */
package fensano.application.nursing.view.graphview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;

import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRecord;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.TextFormatter;

public class LegendPainter extends GraphPainter {

    private final int height;
    private final int width;

    public LegendPainter(Context c, int height, int width) {
        super(1.0f, c);
        this.height = height;
        this.width = width;
    }

    /**
     * Returns the x position after the last item drawn. ypos is an offset added to a baseline
     * already centred in the legend height, not an absolute baseline.
     */
    public int drawLegend(Canvas canvas, int ypos, SessionType mode, long profileId, float scale, int textsize, int firstelement, int numberOfLines, int swatchSpace, int padding) {
        int textSize = (int) (textsize * scale);
        Resources resources = context.getResources();
        paint.setTextSize(textSize);
        // firstelement is the left margin; it is reused both as the x where each wrapped row
        // restarts and as the right margin for the profile name.
        int left = (int) (firstelement * scale);
        int xpos = left;
        int swatchSize = (int) (6 * scale);
        int space = (int) (swatchSpace * scale);
        int pad = (int) (padding * scale);


        if (mode == SessionType.Nursing || mode == SessionType.All ) {
            xpos = drawEntry(resources, canvas, R.string.label_legend_nursing_left,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Nursing_Left),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
            xpos = drawEntry(resources, canvas, R.string.label_legend_nursing_right,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Nursing_Right),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
            xpos = drawEntry(resources, canvas, R.string.label_mothermilk,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Mothermilk),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;

            // Go to next line?
            if (numberOfLines > 1) {
                // Row advance is the text size plus two scaled pixels, e.g. textsize 12 at scale
                // 1.5 gives 18 + 3 = 21 pixels; the float sum is truncated back into the int ypos.
                ypos += textSize + 2 * scale;
                xpos = left;
            }

            xpos = drawEntry(resources, canvas, R.string.label_food,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Food),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
            xpos = drawEntry(resources, canvas, R.string.label_formula,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Formula),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
            xpos = drawEntry(resources, canvas, R.string.label_water,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Feeding_Water),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
        }

        // Go to next line?
        if (numberOfLines > 1) {
            // This wrap happens whatever the mode, so with two or more lines a Sleeping-only
            // legend still starts one row lower.
            ypos += textSize + 2 * scale;
            xpos = left;
        }

        if (mode == SessionType.Sleeping || mode == SessionType.All) {
            xpos = drawEntry(resources, canvas, R.string.label_sleeping,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Sleeping),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
            xpos = drawEntry(resources, canvas, R.string.label_crying,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Crying),
                    xpos, ypos, true, scale, swatchSize, space);
            xpos += pad;
        }

        // Go to next line?
        if (numberOfLines > 2) {
            // With numberOfLines 2 and mode All, nursing fills two rows, the wrap above moves
            // sleeping to a third, and pumping stays on that same row; a further row is taken only
            // when numberOfLines exceeds 2.
            ypos += textSize + 2 * scale;
            xpos = left;
        }

        if (mode == SessionType.Pumping|| mode == SessionType.All) {
            xpos = drawEntry(resources, canvas, R.string.label_legend_pumping_left,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Pumping_Left),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
            xpos = drawEntry(resources, canvas, R.string.label_legend_pumping_right,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Pumping_Right),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
            xpos = drawEntry(resources, canvas, R.string.label_legend_pumping_both,
                    ThemeColors.getInstance().getTranslucentColor(EntryKind.Pumping_Both),
                    xpos, ypos, false, scale, swatchSize, space);
            xpos += pad;
        }

        // Draw the profile name at the right edge of the graph
        if (profileId >= 0) {
            SqlDatabase dataStore = DatabaseRegistry.getInstance().getSqlDatabase();
            EntryRecord r = dataStore.getProfile(profileId);
            if (r == null) {
                AppLogger.reportError("LegendPainter", "Profile not found for id: " + profileId);
            } else {
                // Uses the same baseline formula as drawEntry, so the name lines up with the
                // labels on the current row.
                int y = (int) (height / 2 + paint.getTextSize() / 2) + ypos;
                paint.setColor(textColor);
                String s = r.getLabel();
                int w = TextFormatter.measureTextWidth(s, paint);
                // Right-aligns the name with a gap to the right edge equal to the left margin,
                // e.g. width 480, text width 60 and left 10 put it at x 410.
                int x = width - w - left;
                canvas.drawText(s, x, y, paint);
            }
        }
        return xpos;
    }

    /**
     * Draws the label at xpos in the text colour, then the swatch just after it, and returns the x
     * where the swatch begins, not where it ends, so the caller's padding must cover the swatch
     * width. The padding parameter here receives the scaled swatchSpace, the gap between label and
     * swatch.
     */
    private int drawEntry(Resources resources, Canvas canvas, int id, int color, int xpos, int ypos, boolean drawCrying, float scale, int swatchSize, int padding) {
        // The swatch is centred on the legend height and shifted down by twice the truncated
        // scale, e.g. height 20, swatchSize 6 and scale 1.0 give a bar from y 9 to 15 before ypos
        // is added.
        int yStart = height / 2 - swatchSize / 2 + (int) scale * 2 + ypos;
        int yEnd = height / 2 + swatchSize / 2 + (int) scale * 2 + ypos;
        // The baseline sits half the text size below the centre, which puts the glyphs roughly
        // centred vertically.
        int y = (int) (height / 2 + paint.getTextSize() / 2) + ypos;

        paint.setColor(textColor);
        String s = resources.getString(id);
        int w = TextFormatter.measureTextWidth(s, paint);
        canvas.drawText(s, xpos, y, paint);
        xpos += w + padding;
        paint.setColor(color);
        if (!drawCrying) {
            drawSwatch(resources, canvas, xpos, yStart, yEnd, swatchSize);
        } else {
            drawCryingSwatch(resources, canvas, xpos, yStart, yEnd, scale);
        }
        return xpos;
    }

    private int drawSwatch(Resources resources, Canvas canvas, int xpos, int yStart, int yEnd, int swatchSize) {
        // Width is the truncated scale times the already scaled swatchSize, e.g. scale 1.5 gives
        // swatchSize 9 and a width of 1 times 9.
        canvas.drawRect(xpos, yStart, xpos + (int) scale * swatchSize, yEnd, paint);
        return xpos;
    }

    /**
     * Draws a translucent bar twelve units wide, replacing the colour drawEntry set, and a
     * four-stroke zigzag over it in the text colour, each stroke three units wide and alternating
     * between the bar's bottom and top edges. A unit is the truncated scale, so a scale below 1
     * gives the shape zero width.
     */
    private int drawCryingSwatch(Resources resources, Canvas canvas, int xpos, int yStart, int yEnd, float scale) {
        paint.setColor(ThemeColors.getInstance().getTranslucentColor(EntryKind.Crying));
        canvas.drawRect(xpos, yStart, xpos + (int) scale * 12, yEnd, paint);
        paint.setColor(textColor);
        canvas.drawLine(xpos, yEnd, xpos + (int) scale * 3, yStart, paint);
        xpos += (int) scale * 3;
        canvas.drawLine(xpos, yStart, xpos + (int) scale * 3, yEnd, paint);
        xpos += (int) scale * 3;
        canvas.drawLine(xpos, yEnd, xpos + (int) scale * 3, yStart, paint);
        xpos += (int) scale * 3;
        canvas.drawLine(xpos, yStart, xpos + (int) scale * 3, yEnd, paint);
        xpos += (int) scale * 3;
        return xpos;
    }
}
