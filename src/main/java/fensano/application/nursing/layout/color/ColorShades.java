/*
 * Lowers or raises the HSV value (brightness) of a packed color by a fixed or given step, clamps
 * it to 0..1, and converts back, keeping hue and saturation.
 */
package fensano.application.nursing.layout.color;

import android.graphics.Color;

public class ColorShades {
    public static int darkenSubtle(int color) {
        float[] hsb = {0F, 0F, 1F};
        Color.colorToHSV(color, hsb);
        // Example: a value of 0.03 minus 0.06 clamps to 0, giving black. HSVToColor without an
        // alpha argument always returns an opaque color, so any input alpha is lost.
        hsb[2] = (float) Math.max(0.0, Math.min(1.0, hsb[2] - 0.06));
        
        return Color.HSVToColor(hsb);
    }
    
    public static int darken(int color) {
        float[] hsb = {0F, 0F, 1F};
        Color.colorToHSV(color, hsb);
        hsb[2] = (float) Math.max(0.0, Math.min(1.0, hsb[2] - 0.1));
        
        return Color.HSVToColor(hsb);
    }    
    
    public static int adjustBrightness(int color, double amount) {
        float[] hsb = {0F, 0F, 1F};
        Color.colorToHSV(color, hsb);
        hsb[2] = (float) Math.max(0.0, Math.min(1.0, hsb[2] + amount));
        
        return Color.HSVToColor(hsb);
    }        
}
