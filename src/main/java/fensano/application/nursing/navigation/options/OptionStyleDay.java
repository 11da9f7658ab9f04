/*
 * Day-mode theme page. After the base setup, updateLayout sizes and registers four button-style
 * previews and four icon-style previews through addThemeButton, then refreshes the colour section.
 * For each group, the stored choice is read from Settings2 before its previews are added, and it
 * is passed along with the group's settings key and a style constant for each preview.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

public class OptionStyleDay extends ThemeBaseActivity {
    public static void start(BaseActivity oldActivity) {
        Intent i = new Intent(oldActivity, OptionStyleDay.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        oldActivity.startActivityForRequest(i, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout frame, TextView emptyView) {
        addInflatedView(frame, emptyView, R.layout.page_option_theme_day, R.string.label_option_theme);
        super.setupLayout(frame, emptyView);

        // Highlights only the day tab of the shared tab bar.
        OptionStyleStart.setupMenu(this, true, false, false);
    }

    @Override
    protected void updateLayout() {
        // Button previews get a quarter of the content width less 20 dp and keep a 183:81 aspect
        // ratio. For example, with contentWidth 1080 px at density 3, width = 270 - 60 = 210 px
        // and height = 210 / 549 * 243 = 92.9, cast to 92 px.
        final int width = (int)(contentWidth / 4.0) - ViewUtils.dpToPx(20.0);
        final int height = (int)((double)width / (double)ViewUtils.dpToPx(183.0) * ViewUtils.dpToPx(81.0));
        int currentSelection = Settings2.getInstance().getInt("ButtonStyle_Day");
        // The four calls share one key and current value, and each passes a different style
        // constant.
        addThemeButton(R.id.Image_Button_Solid_Color, R.id.Button_Solid_Color, R.drawable.theme_buttons_solid_color, width, height, "ButtonStyle_Day", currentSelection, Settings2.ButtonStyleColored, false);
        addThemeButton(R.id.Image_Button_Solid_Gray, R.id.Button_Solid_Gray, R.drawable.theme_buttons_solid_gray, width, height, "ButtonStyle_Day", currentSelection, Settings2.ButtonStylePlain, false);
        addThemeButton(R.id.Image_Button_Border_Color, R.id.Button_Border_Color, R.drawable.theme_buttons_border_color, width, height, "ButtonStyle_Day", currentSelection, Settings2.ButtonStyleOutlined, false);
        addThemeButton(R.id.Image_Button_Border_Gray, R.id.Button_Border_Gray, R.drawable.theme_buttons_border_gray, width, height, "ButtonStyle_Day", currentSelection, Settings2.ButtonStyleFlat, false);

        currentSelection = Settings2.getInstance().getInt("IconStyle_Day");
        // Icon previews are square at a sixth of the content width less 20 dp, which gives 1080 /
        // 6 - 60 = 120 px in the example above.
        final int iconDim = (int)(contentWidth / 6.0) - ViewUtils.dpToPx(20.0);
        addThemeButton(R.id.Image_Icon_Solid_Color, R.id.Icon_Solid_Color, R.drawable.theme_icons_solid_color, iconDim, iconDim, "IconStyle_Day", currentSelection, Settings2.ButtonStyleColored, false);
        addThemeButton(R.id.Image_Icon_Solid_Gray, R.id.Icon_Solid_Gray, R.drawable.theme_icons_solid_gray, iconDim, iconDim, "IconStyle_Day", currentSelection, Settings2.ButtonStylePlain, false);
        addThemeButton(R.id.Image_Icon_Border_Color, R.id.Icon_Border_Color, R.drawable.theme_icons_border_color, iconDim, iconDim, "IconStyle_Day", currentSelection, Settings2.ButtonStyleOutlined, false);
        addThemeButton(R.id.Image_Icon_Border_Gray, R.id.Icon_Border_Gray, R.drawable.theme_icons_border_gray, iconDim, iconDim, "IconStyle_Day", currentSelection, Settings2.ButtonStyleFlat, false);

        refreshColorSection();
    }

    /**
     * Reports Day as this page's mode to the base class.
     */
    @Override
    protected ThemeMode getMode() { return ThemeMode.Day; }
}
