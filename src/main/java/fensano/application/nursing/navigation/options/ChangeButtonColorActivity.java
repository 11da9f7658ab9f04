/*
 * Options page for changing the colors of the entry kinds. populateColorPanel builds one row per
 * kind, showing a swatch of the color stored in settings; tapping a row opens a color picker with
 * the current color and the kind's code. When the picker returns Ok_Pressed, the code is turned
 * back into a kind, the new color is saved, caches and listeners are refreshed, and the panel is
 * rebuilt so the swatches show the new value.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.layout.ColorPickerDialog;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.view.graphview.BitmapCache;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

public class ChangeButtonColorActivity extends OptionsActivityBase {

    /**
     * With showViewButtons true, the activity is brought to the front without an animation instead
     * of being started anew, and the same flag also decides whether setupLayout adds the extra
     * style menu.
     */
    public static void start(final BaseActivity parentActivity, boolean showViewButtons) {
        Intent startIntent = new Intent(parentActivity, ChangeButtonColorActivity.class);
        if (showViewButtons) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        startIntent.putExtra("ShowViewButtons", showViewButtons);

        parentActivity.startActivityForRequest(startIntent, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout mainLayout, TextView titleView) {
        addInflatedView(mainLayout, titleView, R.layout.page_option_theme_color, R.string.label_options_theme_color);

        populateColorPanel();

        if (getIntent().getBooleanExtra("ShowViewButtons", false)) {
            OptionStyleStart.setupMenu(this, false, false, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
            // Ref is expected to carry the code passed to the picker in addColorItem; a missing
            // extra gives -1, and any negative value skips the update.
            int refId = data.getIntExtra("Ref", -1);
            int newValue = data.getIntExtra("NewColor", -1);
            if (refId >= 0) {
                EntryKind type = EntryKind.fromCode(refId);
                // The order matters: the new color is saved, colors are reloaded from settings,
                // cached bitmaps are cleared, listeners are told, and finally the panel is
                // rebuilt, since each swatch keeps the color it had when its row was created.
                ThemeColors.getInstance().setOptionColor(ViewUtils.getTypeOptionKey(type), newValue);
                AppLogger.reportErrorAndStore("Color:" + type, "" + newValue);
                ThemeColors.getInstance().reloadColors();
                BitmapCache.getInstance().clearIfChanged(0, true);
                Settings2.getInstance().notifyListeners();
                populateColorPanel();
            }
        }
    }

    private void populateColorPanel() {
        LinearLayout panelLayout = findViewById(R.id.ColorPanel);
        // Clearing first keeps a rebuild after a color change from duplicating rows.
        panelLayout.removeAllViews();

        addColorItem(panelLayout, R.string.label_legend_nursing_left, EntryKind.Nursing_Left);
        addColorItem(panelLayout, R.string.label_legend_nursing_right, EntryKind.Nursing_Right);

        addColorItem(panelLayout, R.string.label_food, EntryKind.Feeding_Food);
        addColorItem(panelLayout, R.string.label_mothermilk, EntryKind.Feeding_Mothermilk);
        addColorItem(panelLayout, R.string.label_water, EntryKind.Feeding_Water);
        addColorItem(panelLayout, R.string.label_formula, EntryKind.Feeding_Formula);

        addColorItem(panelLayout, R.string.label_legend_pumping_left, EntryKind.Pumping_Left);
        addColorItem(panelLayout, R.string.label_legend_pumping_right, EntryKind.Pumping_Right);
        addColorItem(panelLayout, R.string.label_legend_pumping_both, EntryKind.Pumping_Both);

        addColorItem(panelLayout, R.string.label_sleeping, EntryKind.Sleeping);
        addColorItem(panelLayout, R.string.label_crying, EntryKind.Crying);
    }

    /**
     * The color is read from the settings string for this kind; Color.parseColor throws
     * IllegalArgumentException if that string is not a valid color. The value is captured at
     * creation, so the picker always opens with the color this row was built with.
     */
    private void addColorItem(ViewGroup panelLayout, int labelResource, final EntryKind kind) {
        String keyString = ViewUtils.getTypeOptionKey(kind);
        final int color = Color.parseColor(Settings2.getInstance().getString(keyString));
        View itemLayout = ThemeManager.getInstance().inflateLayout(R.layout.part_button_color, panelLayout, false);
        ColorIconFactory.setTextIcon(false, itemLayout.findViewById(R.id.ImageView), "", color);
        TextView textView = itemLayout.findViewById(R.id.TextView);
        textView.setText(labelResource);
        panelLayout.addView(itemLayout);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ColorPickerDialog.start(ChangeButtonColorActivity.this, color, kind.getCode(), ActivityRequestCode.ChangeColor);
            }
        });
    }
}
