/*
 * Base class for theme option pages. It watches the width of the main panel and calls the
 * subclass's updateLayout whenever that width changes. It also supplies helpers that draw scaled
 * preview images on selectable buttons; a click writes a setting and rebuilds the page. A color
 * button shows the primary and accent colors for the mode from getMode and opens a color chooser,
 * and the chooser's result refreshes that section.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.layout.ThemeColors;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

public abstract class ThemeBaseActivity extends OptionsActivityBase {
    private static int defaultMode = 0;
    private static int altMode = 1;

    /**
     * Starts at -1 so the first real width differs and triggers the first updateLayout.
     */
    private int lastWidth = -1;
    /**
     * Width of the main panel minus 20dp, which subclasses read when sizing images; it is 0 until
     * the first layout pass.
     */
    protected int contentWidth = 0;

    @Override
    protected void setupLayout(FrameLayout frameLayout, TextView menuLayout) {
        View mainPanel = findViewById(R.id.Panel_Main);
        mainPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A panel from 0 to 1080 px at density 3 gives 1080 - 60 = 1020.
                contentWidth = right - left - ViewUtils.dpToPx(20);
                // Only a width change rebuilds. Otherwise every layout pass would rebuild again,
                // including the passes that updateLayout itself causes.
                if (lastWidth != contentWidth) {
                    lastWidth = contentWidth;
                    updateLayout();
                }
            }
        });
    }

    protected void addThemeButton(int imageViewId, int viewId, int resourceId, int width, int height, final String key, int setting, final int value, final boolean persist) {
        Resources res = getResources();
        // Scaling is skipped for zero or negative sizes, which createScaledBitmap rejects.
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resourceId), width, height, false);
            ((ImageView) findViewById(imageViewId)).setImageBitmap(bitmap);
        }
        View button = findViewById(viewId);
        // Highlighted with the secondary color when the stored setting equals this button's value,
        // otherwise transparent.
        if (setting == value) {
            button.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        } else {
            button.setBackgroundColor(button.getResources().getColor(R.color.Background_Transparent));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The third argument is the negation of persist. The page is then rebuilt so the
                // highlight moves to the chosen button.
                Settings2.getInstance().setInt(key, value, !persist);
                AppLogger.reportErrorAndStore("Theme", key + ":" + value);
                updateLayout();
            }
        });
    }

    protected void addToggleButton(int imageViewId, int viewId, int resourceId, int width, int height, final String key, boolean option, final boolean expectedValue) {
        Resources res = getResources();
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, resourceId), width, height, false);
            ((ImageView) findViewById(imageViewId)).setImageBitmap(bitmap);
        }
        View button = findViewById(viewId);
        if (option == expectedValue) {
            button.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        } else {
            button.setBackgroundColor(button.getResources().getColor(R.color.Background_Transparent));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike addThemeButton, this always passes true as the third argument.
                Settings2.getInstance().setBoolean(key, expectedValue, true);
                AppLogger.reportErrorAndStore("Theme", key + ":" + expectedValue);
                updateLayout();
            }
        });
    }

    protected void refreshColorSection() {
        LinearLayout panel = (LinearLayout) findViewById(R.id.PrimaryColor);
        // Cleared first so repeated refreshes keep a single color button.
        panel.removeAllViews();
        addColorButton(panel);
    }

    private void addColorButton(ViewGroup panel) {
        // Both colors stay fully transparent 0x00000000 when the mode is neither Day nor Night.
        int skeletonColor = 0x00000000;
        int backgroundColor = 0x00000000;
        if (getMode() == ThemeMode.Day) {
            backgroundColor = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimary);
            skeletonColor = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccent);
        } else if (getMode() == ThemeMode.Night) {
            backgroundColor = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimaryNight);
            skeletonColor = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccentNight);

        }
        View item = ThemeManager.getInstance().inflateLayout(R.layout.part_button_color, panel, false);
        ImageView view = (ImageView) item.findViewById(R.id.ImageView);
        ColorIconFactory.setTwoColorIcon(view, backgroundColor, skeletonColor, 42);

        ((TextView) item.findViewById(R.id.TextView)).setText(R.string.label_primaryColor);

        panel.addView(item);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current mode so the chooser edits the matching day or night color;
                // the result comes back under ChangePrimaryColor.
                OptionSelectColorBackground.launch(ThemeBaseActivity.this, getMode(), ActivityRequestCode.ChangePrimaryColor);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityRequestCode.ChangePrimaryColor.ordinal()) {
            // Refreshes whatever the result code is, so a cancelled pick just redraws the stored
            // colors.
            refreshColorSection();
        } else if (requestCode == ActivityRequestCode.ChangeAccentColor.ordinal()
                && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
            // Accent results apply only on OK, and NewColor reads as -1 when absent. Day stores
            // the color as the secondary color, Night as the selected color, and other modes store
            // nothing.
            int color = data.getIntExtra("NewColor", -1);

            if (getMode() == ThemeMode.Day) {
                ThemeColors.getInstance().setSecondaryColor(color);
            } else if (getMode() == ThemeMode.Night) {
                ThemeColors.getInstance().setSelectedColor(color);
            }
            refreshColorSection();
        }
    }

    /**
     * Called on each width change and after each button click; it must rebuild the views from the
     * current settings.
     */
    protected abstract void updateLayout();

    /**
     * Chooses which color keys the color button and the accent results use.
     */
    protected abstract ThemeMode getMode();
}
