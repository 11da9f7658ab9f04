/*
 * Options page with three choices for the app theme. Each choice stores its theme constant under
 * the "Theme" setting through setIntNotify and closes the page. The pairs match the badge in
 * NavigationMenu.updateThemeLabel: the auto label stores ThemeLight, the day label ThemeSystem,
 * and the night label ThemeDark.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class NightModeSelectionActivity extends OptionsActivityBase {

    public static void start(BaseActivity parentActivity) {
        Intent startIntent = new Intent(parentActivity, NightModeSelectionActivity.class);
        parentActivity.startActivityForRequest(startIntent, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout mainLayout, TextView titleView) {
        View pageView = addInflatedView(mainLayout, titleView, R.layout.menu_panel, R.string.label_night_mode);

        LinearLayout menuLayout = pageView.findViewById(R.id.MenuLayout);

        addMenuItem(menuLayout, R.string.label_night_mode_auto, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auto label stores ThemeLight, which updateThemeLabel reads back as the auto
                // label because it is neither ThemeSystem nor ThemeDark.
                Settings2.getInstance().setIntNotify("Theme", Settings2.ThemeLight);
                finish();
            }
        });
        addMenuItem(menuLayout, R.string.label_day, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings2.getInstance().setIntNotify("Theme", Settings2.ThemeSystem);
                finish();
            }
        });
        addMenuItem(menuLayout, R.string.label_night_mode_night, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings2.getInstance().setIntNotify("Theme", Settings2.ThemeDark);
                finish();
            }
        });
    }
}
