/*
 * Lets the user pick a colour scheme for the entry buttons, shows a recoloured preview, and writes
 * the choice to the ThemeColors option colours. setupLayout reads the saved colours into
 * selectedColors once, fills the panel with one pie-icon tile per scheme plus a custom-colour
 * button, then highlights the matching tile. Tapping a tile writes its colours to ThemeColors at
 * once and redraws the preview. The custom button opens ChangeButtonColorActivity, and
 * onActivityResult reloads from ThemeColors afterwards. colorSchemes and colorViews are parallel
 * lists, where index i in one belongs to index i in the other, and refreshSelection relies on
 * that.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class OptionStyleButtons extends OptionsActivityBase {
    /**
     * Opens the page without a transition, and REORDER_TO_FRONT brings an existing instance of
     * this activity forward instead of stacking a new one. The Undefined request code is the one
     * OptionStyleStart acts on in its onActivityResult, so a tab press here returns control to it.
     */
    public  static void start(BaseActivity activity) {
        Intent i = new Intent(activity, OptionStyleButtons.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForRequest(i, ActivityRequestCode.Undefined);
    }

    /**
     * Reference colours built in initColorSchemes and never offered as choices. For each entry
     * kind, defaultColors holds the line colour the preview searches for inside icon rectangles,
     * and nightColors holds the colour it searches for inside button rectangles.
     */
    private ItemTypeSettings defaultColors = null;
    private ItemTypeSettings nightColors = null;
    /**
     * Colours that are shown and later saved, null until loadSavedColors runs. After a tile tap it
     * is the same object as that entry of colorSchemes, not a copy.
     */
    private ItemTypeSettings selectedColors = null;
    private List<ItemTypeSettings> colorSchemes = null;
    /**
     * One inflated tile per scheme, in the same order as colorSchemes.
     */
    private List<View> colorViews = new ArrayList<View>();

    @Override
    protected void setupLayout(FrameLayout frame, TextView emptyView) {
        addInflatedView(frame, emptyView, R.layout.page_option_select_color_buttons, R.string.label_option_theme);
        // Loads from ThemeColors only on the first setup, so a scheme picked earlier is not
        // overwritten if the layout is built again.
        if (selectedColors == null) loadSavedColors();
        rebuildColorPanel();

        // Highlights only the buttons tab of the shared tab bar.
        OptionStyleStart.setupMenu(this, false, false, true);
        // Must come after rebuildColorPanel, because it looks up colorViews by scheme position.
        refreshSelection();
    }

    /**
     * When the window goes away, writes each entry kind's selected colour under its label key and
     * reloads the theme colours. This persists the last choice, including colours that were only
     * loaded and never changed.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (selectedColors != null) {
            for (EntryKind type : ItemTypeSettings.getItemTypes()) {
                String colorKey = ItemTypeSettings.getLabelKey(type);
                ThemeColors.getInstance().setOptionColor(colorKey, selectedColors.getValue(type));
            }
            ThemeColors.getInstance().reloadColors();
        }
    }

    /**
     * Builds a new selectedColors from the option colour stored under each kind's label key. Being
     * a fresh object, it can only be equal to a scheme through matches, never by reference.
     */
    private void loadSavedColors() {
        selectedColors = new ItemTypeSettings();
        for (EntryKind type : ItemTypeSettings.getItemTypes()) {
            String colorKey = ItemTypeSettings.getLabelKey(type);
            selectedColors.setValue(type, ThemeColors.getInstance().getOptionColor(colorKey));
        }
    }

    /**
     * Clears both the panel and colorViews before refilling them, which keeps the two lists
     * aligned when this runs more than once.
     */
    private void rebuildColorPanel() {
        if (colorSchemes == null) {
            initColorSchemes();
        }
        ViewGroup colorPanel = (ViewGroup)findViewById(R.id.DefaulColorPanel);
        colorPanel.removeAllViews();
        colorViews.clear();
        // Adds one tile per scheme. With the two schemes that initColorSchemes builds, two tiles
        // come before the custom button.
        for (int i=0; i<colorSchemes.size(); i++) addColorView(colorViews, colorPanel, i);

        View button = ThemeManager.getInstance().inflateLayout(R.layout.button_color, colorPanel, false);

        // Each space becomes a line break, so a label of several words stacks inside the narrow
        // button.
        String buttonText = getApplicationContext().getString(R.string.label_custom_color).replace(" ","\n");
        ((TextView)button).setText(buttonText);
        colorPanel.addView(button);
        ButtonBackgrounds.setFlatButtonBackground(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the custom colour page, and its return comes back through onActivityResult
                // below.
                ChangeButtonColorActivity.start(OptionStyleButtons.this, false);
            }
        });

        updatePreview();
    }

    /**
     * Fills the two reference tables and the list of selectable schemes. Each reference value is
     * compared for exact equality against preview pixels, so changing one stops that region from
     * being recoloured.
     */
    private void initColorSchemes(){
        defaultColors = new ItemTypeSettings();
        defaultColors.setValue(EntryKind.Nursing_Left, Color.parseColor("#333333"));
        defaultColors.setValue(EntryKind.Nursing_Right, Color.parseColor("#3C3C3C"));
        defaultColors.setValue(EntryKind.Feeding_Food, Color.parseColor("#444444"));
        defaultColors.setValue(EntryKind.Sleeping, Color.parseColor("#707070"));
        defaultColors.setValue(EntryKind.Crying, Color.parseColor("#787878"));
        defaultColors.setValue(EntryKind.Pumping_Left, Color.parseColor("#565656"));
        defaultColors.setValue(EntryKind.Pumping_Right, Color.parseColor("#5E5E5E"));
        defaultColors.setValue(EntryKind.Pumping_Both, Color.parseColor("#ff000000"));
        defaultColors.setValue(EntryKind.Feeding_Mothermilk, Color.parseColor("#ff330000"));
        defaultColors.setValue(EntryKind.Feeding_Water, Color.parseColor("#ff330000"));
        defaultColors.setValue(EntryKind.Feeding_Formula, Color.parseColor("#ff330000"));

        nightColors = new ItemTypeSettings();
        nightColors.setValue(EntryKind.Nursing_Left, Color.parseColor("#313131"));
        nightColors.setValue(EntryKind.Nursing_Right, Color.parseColor("#3A3A3A"));
        nightColors.setValue(EntryKind.Feeding_Food, Color.parseColor("#434343"));
        nightColors.setValue(EntryKind.Sleeping, Color.parseColor("#6E6E6E"));
        nightColors.setValue(EntryKind.Crying, Color.parseColor("#777777"));
        nightColors.setValue(EntryKind.Pumping_Left, Color.parseColor("#565656"));
        nightColors.setValue(EntryKind.Pumping_Right, Color.parseColor("#5D5D5D"));
        nightColors.setValue(EntryKind.Pumping_Both, Color.parseColor("#656565"));
        nightColors.setValue(EntryKind.Feeding_Mothermilk, Color.parseColor("#ff330000"));
        nightColors.setValue(EntryKind.Feeding_Water, Color.parseColor("#ff330000"));
        nightColors.setValue(EntryKind.Feeding_Formula, Color.parseColor("#ff330000"));

        // The first selectable scheme is the app's default palette, and the second is the fixed
        // set built below.
        colorSchemes = new ArrayList<ItemTypeSettings>();
        ItemTypeSettings colors = ThemeColors.createDefaultPalette();
        colorSchemes.add(colors);

        // Integer.toHexString(0xff) gives "ff", so each string becomes eight ARGB digits, e.g.
        // "#ff" + "db4537" = "#ffdb4537", which is fully opaque.
        int alpha = 0xff;
        colors = new ItemTypeSettings();
        colors.setValue(EntryKind.Nursing_Left, Color.parseColor("#" + Integer.toHexString(alpha) + "db4537"));
        colors.setValue(EntryKind.Nursing_Right, Color.parseColor("#" + Integer.toHexString(alpha) + "ffc107"));
        colors.setValue(EntryKind.Feeding_Food, Color.parseColor("#" + Integer.toHexString(alpha) + "ff9800"));
        colors.setValue(EntryKind.Feeding_Formula, Color.parseColor("#" + Integer.toHexString(alpha) + "ff9ff0"));
        colors.setValue(EntryKind.Feeding_Mothermilk, Color.parseColor("#" + Integer.toHexString(alpha) + "ffff00"));
        colors.setValue(EntryKind.Feeding_Water, Color.parseColor("#" + Integer.toHexString(alpha) + "ff98ff"));
        colors.setValue(EntryKind.Sleeping, Color.parseColor("#" + Integer.toHexString(alpha) + "9c26b0"));
        colors.setValue(EntryKind.Crying, Color.parseColor("#" + Integer.toHexString(alpha) + "4325a0"));
        colors.setValue(EntryKind.Pumping_Left, Color.parseColor("#" + Integer.toHexString(alpha) + "4caf50"));
        colors.setValue(EntryKind.Pumping_Right, Color.parseColor("#" + Integer.toHexString(alpha) + "8bc34a"));
        colors.setValue(EntryKind.Pumping_Both, Color.parseColor("#" + Integer.toHexString(alpha) + "00bcd4"));
        colorSchemes.add(colors);
    }

    /**
     * Inflates one scheme tile, draws the scheme as a pie icon at size 42, and appends the tile to
     * both the panel and colorViews.
     */
    private void addColorView(List<View> colorViews, ViewGroup colorPanel, int index){
        final ItemTypeSettings scheme = colorSchemes.get(index);

        View colorView = ThemeManager.getInstance().inflateLayout(R.layout.part_color_view, colorPanel, false);
        ImageView colorIconView = (ImageView)colorView.findViewById(R.id.IconView);
        ColorIconFactory.setPieIcon(false, colorIconView, "", scheme, 42);
        // A tap writes the scheme to ThemeColors at once, makes it the selection, redraws the
        // preview and moves the highlight to this tile.
        colorIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemTypeSettings previous = scheme;
                for (EntryKind type : ItemTypeSettings.getItemTypes()) {
                    String colorKey = ItemTypeSettings.getLabelKey(type);
                    ThemeColors.getInstance().setOptionColor(colorKey, scheme.getValue(type));
                }
                selectedColors = scheme;
                updatePreview();
                refreshSelection();
            }
        });
        colorPanel.addView(colorView);
        colorViews.add(colorView);
    }

    /**
     * Without enough memory, the preview is simply the pie icon at size 84. The bitmap recolouring
     * below runs only when ViewUtils reports enough memory.
     */
    private void updatePreview(){
        if (selectedColors != null) {
            ImageView previewView = (ImageView) findViewById(R.id.PreviewView);

            if (!ViewUtils.hasEnoughMemory()) {
                ColorIconFactory.setPieIcon(false, previewView, "", selectedColors, 84);
                return;
            }
            // The preview is 200 dp wide and 16:9 tall. The height is 200 * 1.7777… = 355.55, cast
            // to 355 dp, and both sizes are then converted to pixels.
            int previewWidth = ViewUtils.dpToPx(200);
            int previewHeight = ViewUtils.dpToPx((int)(200 * 1.7777777777777777));
            // Returns before any bitmap work if either size converts to zero or less.
            if (previewWidth <= 0 || previewHeight <=0) return;

            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.example_buttons_de);
            // Scales to exactly the preview size with filtering off, so source pixels are copied
            // rather than blended and keep the exact colours the checks below look for.
            bmp = Bitmap.createScaledBitmap(bmp, previewWidth, previewHeight, false);
            // Reads rows with stride previewWidth, so pixel (x, y) sits at index y * previewWidth
            // + x.
            int[] pixels = new int[previewWidth * previewHeight];
            bmp.getPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
            int color1 = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimary);
            int color2 = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccent);
            int transparent = Color.argb(0xff,0xff,0xff,0xff);
            int graySecondary = Color.parseColor("#787878");

            // Runs on the whole image, using the primary and accent option colours and the gray,
            // before the per-kind passes that work on its output.
            BitmapRecolor.recolorBitmap(pixels, previewWidth, previewHeight, color1, color2, graySecondary);

            // For each kind, pixels in its icon rectangle that equal its defaultColors line colour
            // take the selected colour. Then each pixel in its button rectangle becomes the
            // selected colour if it equals the kind's nightColors value, and the value in
            // transparent otherwise. Kinds with empty bounds skip both loops.
            for (EntryKind type : ItemTypeSettings.getItemTypes()) {
                Bounds iconBounds = getIconBounds(type);
                int iconFillColor = selectedColors.getValue(type);
                int iconLineColor = defaultColors.getValue(type);
                for (int y = iconBounds.top; y < iconBounds.bottom; y++) {
                    for (int x = iconBounds.left; x < iconBounds.right; x++) {
                        int index = y * previewWidth + x;
                        if (pixels[index] == iconLineColor) {
                            pixels[index] = iconFillColor;
                        }
                    }
                }
                Bounds buttonBounds = getButtonBounds(type);
                int fillColor = nightColors.getValue(type);
                for (int y = buttonBounds.top; y < buttonBounds.bottom; y++) {
                    for (int x = buttonBounds.left; x < buttonBounds.right; x++) {
                        int index = y * previewWidth + x;
                        if (pixels[index] == fillColor) {
                            pixels[index] = iconFillColor;
                        }
                        else {
                            pixels[index] = transparent;
                        }
                    }
                }
            }

            // Writes the edited array back into the scaled bitmap before it is shown.
            bmp.setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
            previewView.setImageBitmap(bmp);
            previewView.forceLayout();
        }
    }

    /**
     * After the custom colour page returns, reloads the colours from ThemeColors, redraws the
     * preview and re-highlights the tiles. If the custom colours match no scheme, no tile is
     * highlighted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadSavedColors();
        updatePreview();
        refreshSelection();
    }

    /**
     * Pixel rectangle built from dp values. The constructor order is left, right, top, bottom, not
     * the field order. In the preview loops, left and top are inclusive while right and bottom are
     * exclusive.
     */
    private class Bounds{
        public int left = 0;
        public int top = 0;
        public int right = 0;
        public int bottom = 0;

        public Bounds(int left, int right, int top, int bottom){
            this.left = ViewUtils.dpToPx(left);
            this.top = ViewUtils.dpToPx(top);
            this.right = ViewUtils.dpToPx(right);
            this.bottom = ViewUtils.dpToPx(bottom);
        }
    }

    /**
     * Icon rectangles are chosen by group, so every kind in one group shares one rectangle; for
     * example, Food kinds use x 8–32 dp and y 105–130 dp. Kinds of any other group get an empty
     * rectangle and no icon recolouring.
     */
    private Bounds getIconBounds(EntryKind type){
        if (type.getGroup() == Category.Food) {
            return new Bounds(8, 32, 105, 130);
        }
        else if (type.getGroup() == Category.Pumping){
            return new Bounds(8, 32, 155, 180);
        }
        else if (type.getGroup() == Category.Sleeping){
            return new Bounds(8, 32, 200, 225);
        }
        else {
            return new Bounds(0,0,0,0);
        }
    }

    /**
     * Button rectangles form a grid across the 200 dp width. The row at 237–267 dp holds
     * Nursing_Left, Nursing_Right and Feeding_Food, the row at 267–298 dp the three pumping kinds,
     * and the row at 298–328 dp Sleeping and Crying, split at 100 dp. Any other kind gets an empty
     * rectangle.
     */
    private Bounds getButtonBounds(EntryKind type){
        return
                (type == EntryKind.Nursing_Left) ? new Bounds(2, 67, 237, 267) :
                (type == EntryKind.Nursing_Right) ? new Bounds(67, 132, 237, 267) :
                (type == EntryKind.Feeding_Food) ? new Bounds(132, 200, 237, 267) :
                (type == EntryKind.Pumping_Left) ? new Bounds(2, 67, 267, 298) :
                (type == EntryKind.Pumping_Right) ? new Bounds(67, 132, 267, 298) :
                (type == EntryKind.Pumping_Both) ? new Bounds(132, 200, 267, 298) :
                (type == EntryKind.Sleeping) ? new Bounds(2, 100, 298, 328) :
                (type == EntryKind.Crying) ? new Bounds(100, 200, 298, 328) : new Bounds(0, 0, 0, 0);
    }

    /**
     * Highlights each tile whose scheme matches selectedColors and clears the rest. colorSchemes
     * must be set and colorViews filled first, which setupLayout ensures.
     */
    private void refreshSelection(){
        int unselectedColor = MyApplication.getAppContext().getResources().getColor(R.color.Background_Transparent);
        int selectedColor = ViewUtils.resolveThemeAttribute(R.attr.Color_Selected_Item, this);
        for (int i=0; i<colorSchemes.size(); i++) {
            ItemTypeSettings scheme = colorSchemes.get(i);
            colorViews.get(i).findViewById(R.id.IconView);
            View mainView = colorViews.get(i).findViewById(R.id.MainView);

            if (scheme.matches(selectedColors)) {
                mainView.setBackgroundColor(selectedColor);
            }
            else {
                mainView.setBackgroundColor(unselectedColor);
            }
        }
    }
}
