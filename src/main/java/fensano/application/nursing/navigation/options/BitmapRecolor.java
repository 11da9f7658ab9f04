/*
 * Recolors a row-major ARGB pixel array in place, mapping fixed gray template shades to theme
 * colors. Pixels inside a small dp-sized rectangle follow one set of rules and all other pixels
 * follow another.
 */
package fensano.application.nursing.navigation.options;

import android.graphics.Color;

import fensano.application.nursing.layout.color.ColorShades;
import fensano.library.utilities.common.ViewUtils;

public class BitmapRecolor {

    public static void recolorBitmap(int[] pixel, int width, int Height, int base, int contrast, int compare) {
        int gray = Color.argb(255, 155, 155, 155);
        int gray_contrast = Color.argb(255, 130, 130, 130);
        int baseContrast = ColorShades.darken(base);
        int white = Color.WHITE;

        // Only the top 90dp of rows is walked; pos = y*width+x, so width 200, x 10, y 3 gives 610.
        for (int y = 0; y < ViewUtils.dpToPx(90); y++) {
            for (int x = 0; x < width; x++) {
                int pos = y * width + x;
                // The bounds are exclusive. Inside this box gray becomes base and every other
                // non-white pixel becomes contrast.
                if (x > ViewUtils.dpToPx(27) && x < ViewUtils.dpToPx(55) && y > ViewUtils.dpToPx(15) && y < ViewUtils.dpToPx(40)) {
                    //Second Layer
                    if (pixel[pos] == gray) {
                        pixel[pos] = base;
                    } else if (pixel[pos] != white) {
                        pixel[pos] = contrast;
                    }
                } else {
                    //First Layer
                    if (pixel[pos] == gray_contrast) {
                        pixel[pos] = baseContrast;
                    } else if (pixel[pos] == gray) {
                        pixel[pos] = base;
                    } else if (pixel[pos] == compare) {
                        pixel[pos] = contrast;
                    }
                }
            }
        }
    }
}
