/*
 * Night-mode counterpart of the day theme page. It offers only the colored and plain styles, for
 * buttons and for icons, and passes the _Night settings keys to addThemeButton along with each
 * stored choice read from Settings2.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

public class OptionStyleNight extends ThemeBaseActivity{
    public  static void start(BaseActivity oldActivity) {
        Intent i = new Intent(oldActivity, OptionStyleNight.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        oldActivity.startActivityForRequest(i, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout frame, TextView emptyView) {
        addInflatedView(frame, emptyView, R.layout.page_option_theme_night, R.string.label_option_theme);
        super.setupLayout(frame, emptyView);

        // Highlights only the night tab of the shared tab bar.
        OptionStyleStart.setupMenu(this, false, true, false);
    }

    @Override
    protected void updateLayout() {
        // Uses the same sizing as the day page, a quarter of the width less 20 dp at a 183:81
        // ratio, so the night previews match the day ones in size.
        final int width = (int)(contentWidth / 4.0) - ViewUtils.dpToPx(20.0);
        final int height = (int)((double)width / (double)ViewUtils.dpToPx(183.0) * ViewUtils.dpToPx(81.0));

        int currentSelection = Settings2.getInstance().getInt("ButtonStyle_Night");
        addThemeButton(R.id.Image_Button_Solid_Color_Night, R.id.Button_Solid_Color_Night, R.drawable.theme_buttons_solid_color, width, height, "ButtonStyle_Night", currentSelection, Settings2.ButtonStyleColored, false);
        addThemeButton(R.id.Image_Button_Solid_Gray_Night, R.id.Button_Solid_Gray_Night, R.drawable.theme_buttons_solid_gray, width, height, "ButtonStyle_Night", currentSelection, Settings2.ButtonStylePlain, false);

        currentSelection = Settings2.getInstance().getInt("IconStyle_Night");
        // Square icon previews at a sixth of the content width less 20 dp.
        final int iconDim = (int)(contentWidth / 6.0) - ViewUtils.dpToPx(20.0);
        addThemeButton(R.id.Image_Icon_Solid_Color_Night, R.id.Icon_Solid_Color_Night, R.drawable.theme_icons_solid_color, iconDim, iconDim, "IconStyle_Night", currentSelection, Settings2.ButtonStyleColored, false);
        addThemeButton(R.id.Image_Icon_Solid_Gray_Night, R.id.Icon_Solid_Gray_Night, R.drawable.theme_icons_solid_gray, iconDim, iconDim, "IconStyle_Night", currentSelection, Settings2.ButtonStylePlain, false);

        refreshColorSection();
    }

    /**
     * Reports Night as this page's mode to the base class.
     */
    @Override
    protected ThemeMode getMode() { return ThemeMode.Night; }
}
