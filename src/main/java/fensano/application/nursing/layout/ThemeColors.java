/*
 * Keeps one lazily created, shared set of colors derived from Settings2 hex strings and app
 * resources. It covers per-entry-kind colors with fixed alpha plus accent, secondary, selected and
 * overlay colors. reloadColors recomputes every cached value; it runs on construction and after
 * each setter writes a new hex string to Settings2, so the getters reflect the latest setter call.
 * Dark and light themes read different settings keys, chosen by ThemeManager at reload time.
 * Helpers rebuild a color with a fixed alpha by formatting its RGB part as hex and parsing it
 * again with a new prefix.
 */
package fensano.application.nursing.layout;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.color.ColorShades;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.navigation.options.ItemTypeSettings;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

import java.util.HashMap;

/**
 * This class is used to accumulate and manage all information
 * about the setup of the colors.
 *
 */
public class ThemeColors implements Refreshable {

    /**
     * Created on the first getInstance call, which is synchronized so only one instance is built.
     */
    private static ThemeColors instance = null;
    /**
     * Fallback for entry kinds that have no cached translucent color.
     */
    private int functionButtonColor = 0;
    /**
     * The four maps are filled per kind by cacheCategoryColors. colors holds the parsed setting
     * value and translucentColors that value with alpha 0xDD. categoryIds holds the ViewUtils type
     * color, and translucentIconColors is built from it with a DD alpha prefix.
     */
    private HashMap<EntryKind, Integer> colors = new HashMap<>();
    private HashMap<EntryKind, Integer> translucentColors = new HashMap<>();
    private HashMap<EntryKind, Integer> categoryIds = new HashMap<>();
    private HashMap<EntryKind, Integer> translucentIconColors = new HashMap<>();
    private int accentColor = 0; // Color of the current Theme
    private int accentTextColor = 0;
    private int accentShade = 0;
    private int selectedColor = 0;
    private int secondaryColor = 0;
    private int overlayColor = 0;

    /**
     * Registers with Settings2 as a listener. updateLayout is empty, so only reloadColors fills
     * the values here.
     */
    private ThemeColors() {
        Settings2.getInstance().addListener(this);
        updateLayout();
        reloadColors();
    }

    public static synchronized ThemeColors getInstance() {
        if (instance == null) {
            instance = new ThemeColors();
        }
        return instance;
    }

    /**
     * Builds a fresh ItemTypeSettings from resource colors for the same eleven entry kinds that
     * reloadColors caches. It reads no instance state and needs no getInstance call.
     */
    public static ItemTypeSettings  createDefaultPalette(){
        final Resources resources = MyApplication.getAppContext().getResources();
        ItemTypeSettings optionPalette = new ItemTypeSettings();
        optionPalette.setValue(EntryKind.Nursing_Left, resources.getColor(R.color.Color_Default_Nursing_Left));
        optionPalette.setValue(EntryKind.Nursing_Right, resources.getColor(R.color.Color_Default_Nursing_Right));

        optionPalette.setValue(EntryKind.Feeding_Food, resources.getColor(R.color.Color_Default_Feeding));
        optionPalette.setValue(EntryKind.Feeding_Formula, resources.getColor(R.color.Color_Default_Feeding_Formula));
        optionPalette.setValue(EntryKind.Feeding_Mothermilk, resources.getColor(R.color.Color_Default_Feeding_Mothermilk));
        optionPalette.setValue(EntryKind.Feeding_Water, resources.getColor(R.color.Color_Default_Feeding_Water));

        optionPalette.setValue(EntryKind.Sleeping, resources.getColor(R.color.Color_Default_Sleeping));
        optionPalette.setValue(EntryKind.Crying, resources.getColor(R.color.Color_Default_Crying));

        optionPalette.setValue(EntryKind.Pumping_Left, resources.getColor(R.color.Color_Default_Pumping_Left));
        optionPalette.setValue(EntryKind.Pumping_Right, resources.getColor(R.color.Color_Default_Pumping_Right));
        optionPalette.setValue(EntryKind.Pumping_Both, resources.getColor(R.color.Color_Default_Pumping_Both));
        // end of Defaults
        return optionPalette;
    }

    /**
    *  This function sets correct color scheme based on theme selection
    */
    public synchronized void reloadColors() {

        final Resources resources = MyApplication.getAppContext().getResources();
        functionButtonColor = resources.getColor(R.color.Color_Function_Button);


        // per-category colors
        cacheCategoryColors(EntryKind.Nursing_Left);
        cacheCategoryColors(EntryKind.Nursing_Right);
        cacheCategoryColors(EntryKind.Feeding_Food);
        cacheCategoryColors(EntryKind.Feeding_Water);
        cacheCategoryColors(EntryKind.Feeding_Mothermilk);
        cacheCategoryColors(EntryKind.Feeding_Formula);
        cacheCategoryColors(EntryKind.Pumping_Left);
        cacheCategoryColors(EntryKind.Pumping_Right);
        cacheCategoryColors(EntryKind.Pumping_Both);
        cacheCategoryColors(EntryKind.Sleeping);
        cacheCategoryColors(EntryKind.Crying);


        // The dark theme reads the night primary and night accent keys; the light theme reads the
        // day primary and accent keys. The text color and shade both come from the accent via
        // ColorShades, and the selected color is a fixed resource for each theme.
        final boolean isDark = ThemeManager.getInstance().isDark();
        if (isDark) {
            accentColor = Color.parseColor(Settings2.getInstance().getString(Settings2.KeyColorPrimaryNight));
            secondaryColor = Color.parseColor(Settings2.getInstance().getString(Settings2.KeyColorAccentNight));
            accentTextColor = ColorShades.darkenSubtle(accentColor);
            accentShade = ColorShades.darken(accentColor);
            selectedColor = resources.getColor(R.color.Color_Selected_Item_Status_Dark);
        } else {
            accentColor = Color.parseColor(Settings2.getInstance().getString(Settings2.KeyColorPrimary));
            secondaryColor = getOptionColor(Settings2.KeyColorAccent);
            accentTextColor = ColorShades.darkenSubtle(accentColor);
            accentShade = ColorShades.darken(accentColor);
            selectedColor = resources.getColor(R.color.Color_Selected_Item_Status_Light);
        }



        // The overlay uses alpha 0x33: plain white in the dark theme, and the accent's RGB in the
        // light theme. For example, accent 0xFF2196F3 gives "#2196F3" and then 0x332196F3.
        if (isDark) {
            overlayColor = Color.parseColor("#33FFFFFF"); // Translucent Color
        } else {
            String tmpOverlayCode = toHexString(accentColor);
            overlayColor = Color.parseColor("#33" + tmpOverlayCode.substring(1, tmpOverlayCode.length()));// Translucent
        }
    }

    /**
     * Get the color of the Nursing, Pumping and feeding
     */
    private void cacheCategoryColors(EntryKind entryKind) {

        final String optionFor = ViewUtils.getTypeOptionKey(entryKind);
        final String colorString = Settings2.getInstance().getString(optionFor);
        colors.put(entryKind, Color.parseColor(colorString));

        // Expects the stored string in #RRGGBB form, so putting DD after the # gives #DDRRGGBB. A
        // string that Color.parseColor rejects throws IllegalArgumentException and stops the
        // reload.
        String translucent = "#DD" + colorString.substring(1, colorString.length());
        translucentColors.put(entryKind, Color.parseColor(translucent));

        // The type color from ViewUtils is turned into hex so it can take the same DD alpha.
        int categoryId = ViewUtils.getTypeColor(entryKind);
        categoryIds.put(entryKind, categoryId);
        String categoryColorStr = toHexString(categoryId);

        String categoryColorStrTranslucent = "#DD" + categoryColorStr.substring(1, colorString.length());
        translucentIconColors.put(entryKind, Color.parseColor(categoryColorStrTranslucent));
    }

    /**
     * Returns the color of the main category pages.
     */
    public int getColor(EntryKind entryKind) {
        // Returns the translucent value rather than the one in colors, so category pages get alpha
        // 0xDD.
        return getTranslucentColor(entryKind);
    }

    /**
     * Returns the translucent color of the main category pages, or default button color.
     */
    public int getTranslucentColor(EntryKind entryKind) {
        // Kinds that were never cached fall back to functionButtonColor as it is.
        return translucentColors.containsKey(entryKind) ? translucentColors.get(entryKind) : functionButtonColor;
    }

    /**
     * Returns the category color with alpha AA.
     */
    public int getDimmedColor(EntryKind entryKind) {
        // Replaces the DD alpha with AA, e.g. 0xDD4CAF50 becomes 0xAA4CAF50.
        int color = getColor(entryKind);
        return withAlpha(color);
    }

    /**
     * Returns the primary theme color
     */
    public int getAccentColor() {
        return accentColor;
    }


    /**
     * Returns the subtly darkened primary theme color
     */
    public int getAccentTextColor() {
        return accentTextColor;
    }

    /**
     * Returns the secondary color
     */
    public int getSecondaryColor() {
        return secondaryColor;
    }

    /**
     * Apply the status bar color
     */
    public void applyStatusBarColor(BaseActivity mActivity, Boolean isDark) {

        // The dark theme uses selectedColor; the light theme uses the darkened accent shade.
        if (isDark) {
            setStatusBarColor(mActivity, selectedColor);
        } else {
            setStatusBarColor(mActivity, accentShade);
        }
    }

    /**
     * Sets the status bar color to the given color value.
     */
    @SuppressLint("NewApi")
    public void setStatusBarColor(BaseActivity mActivity, int color) {
        try {
            // The window only offers status bar coloring from API 21, so older versions keep their
            // default. The flag lets the window draw the bar background, and any exception is
            // swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = mActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Each setter stores the color as "#RRGGBB", which drops any alpha, then reloads so the cached
     * values match. This one writes the light-theme primary key.
     */
    public void setPrimaryColor(int color) {
        String toHexString = toHexString(color);
        Settings2.getInstance().setString(Settings2.KeyColorPrimary, toHexString, false);
        reloadColors();
    }

    /**
     * Writes the night primary key, which reloadColors uses as accentColor in the dark theme.
     */
    public void setAccentColor(int color) {
        String toHexString = toHexString(color);
        Settings2.getInstance().setString(Settings2.KeyColorPrimaryNight, toHexString, false);
        reloadColors();
    }

    /**
     * Writes the light-theme accent key, which reloadColors reads as secondaryColor when the theme
     * is not dark.
     */
    public void setSecondaryColor(int color) {
        String toHexString = toHexString(color);
        Settings2.getInstance().setString(Settings2.KeyColorAccent, toHexString, false);
        reloadColors();
    }

    /**
     * This function convert int color to string hex
     */
    public static String toHexString(int color) {
        // Masks away the alpha byte and pads to six uppercase digits: 0x80FF0000 gives "#FF0000"
        // and 0xFF000ABC gives "#000ABC".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Writes the night accent key, which reloadColors reads as secondaryColor in the dark theme,
     * not as selectedColor.
     */
    public void setSelectedColor(int color) {
        String toHexString = toHexString(color);
        Settings2.getInstance().setString(Settings2.KeyColorAccentNight, toHexString, false);
        reloadColors();
    }

    /**
     * Writes any settings key. The cached values change only if reloadColors reads that key.
     */
    public void setOptionColor(String option, int color) {
        String toHexString = toHexString(color);
        Settings2.getInstance().setString(option, toHexString, false);
        reloadColors();
    }

    /**
     * Parses the stored string directly; a string Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    public int getOptionColor(String colorKey){
        String sColor = Settings2.getInstance().getString(colorKey);
        return Color.parseColor(sColor);
    }

    public int getOverlayColorValue() {
        return overlayColor;
    }

    /**
     * Keeps the RGB and forces alpha 0xAA whatever alpha the input had.
     */
    public int withAlpha(int color) {
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        return Color.parseColor("#AA" + hexColor.substring(1));
    }

    /**
     * Same as withAlpha but forces alpha 0xFF, returned as an Integer.
     */
    public Integer withFullAlpha(int color) {
        String hexColor = String.format("#%06X", (0xFFFFFF & color));
        return Color.parseColor("#FF" + hexColor.substring(1));
    }

    /**
     * Empty Refreshable callback. Within this class, colors change only through reloadColors.
     */
    @Override
    public void updateLayout() {

    }
}
