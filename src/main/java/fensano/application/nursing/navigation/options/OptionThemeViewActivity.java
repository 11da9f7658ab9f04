/*
 * Options page for the view layout. It lets the user choose on-screen buttons or a dropdown, a
 * horizontal or vertical arrangement, which sections show, the nursing button style, the age
 * format and an update interval per section. The base class calls updateLayout whenever the
 * measured width of the main panel changes, and updateLayout rebuilds every row and sets each
 * control from Settings2, so the handlers only write settings. When the activity leaves its window
 * it refreshes status intervals, the update service and widgets so the new settings take effect.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.services.UpdateScheduler;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.StatusDisplay;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

public class OptionThemeViewActivity extends ThemeBaseActivity {
    public static void start(BaseActivity parent) {
        Intent intent = new Intent(parent, OptionThemeViewActivity.class);
        parent.startActivityForRequest(intent, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout frameLayout, TextView menuLayout) {
        // Inflated before super.setupLayout, which looks up Panel_Main to attach the width
        // listener that drives updateLayout.
        addInflatedView(frameLayout, menuLayout, R.layout.page_option_theme_view, R.string.label_options_view);
        super.setupLayout(frameLayout, menuLayout);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on detach so the intervals, the scheduled update service and the widgets pick up
        // whatever changed on this page.
        StatusDisplay.getInstance().refreshIntervals();
        UpdateScheduler.getInstance().refreshUpdateService();
        WidgetManager.getInstance().buildGuiUpdate(true, true, "OptionThemeViewActivity_onDetachedFromWindow");
    }

    @Override
    protected void updateLayout() {
        //Layout
        int halfWidth = (int) ((double) contentWidth / 2) - ViewUtils.dpToPx(20);
        // Derived from the width so the images keep a 216:40 aspect. At density 2 with
        // contentWidth 1000 px, halfWidth = 500 - 40 = 460 and buttonHeight = 460 / 432 * 80 ≈ 85
        // px.
        int buttonHeight = (int) (((double) halfWidth / (double) ViewUtils.dpToPx(216)) * ViewUtils.dpToPx(40));

        //on screen options
        boolean showButton = Settings2.getInstance().getBoolean("UseButtons");
        ViewGroup buttonsPanel = (ViewGroup) findViewById(R.id.Panel_Main);
        // Both toggles share the UseButtons key. This one is highlighted when the value is true
        // and writes true; the next is highlighted when it is false and writes false, so exactly
        // one shows as selected.
        addToggleButton(
                R.id.Image_AddOn_Buttons,
                R.id.AddOn_Buttons,
                R.drawable.theme_addons_buttons,
                halfWidth,
                buttonHeight,
                "UseButtons",
                showButton,
                true);
        addToggleButton(
                R.id.Image_AddOn_Dropdown,
                R.id.AddOn_Dropdown,
                R.drawable.theme_addons_dropdown,
                halfWidth,
                buttonHeight,
                "UseButtons",
                showButton,
                false);
        boolean vertical = Settings2.getInstance().getBoolean("Key_All_Vertical");
        ViewGroup alignPanel = (ViewGroup) findViewById(R.id.Panel_AllBox);
        // Same pattern for Key_All_Vertical, with heights scaled to 200:62 and 200:95 to fit each
        // image.
        addToggleButton(
                R.id.Image_All_Horizontal,
                R.id.All_Horizontal,
                R.drawable.theme_all_horizontal,
                halfWidth,
                (int) (((double) halfWidth / (double) ViewUtils.dpToPx(200)) * ViewUtils.dpToPx(62)),
                "Key_All_Vertical",
                vertical,
                false);
        addToggleButton(
                R.id.Image_All_Vertical,
                R.id.All_Vertical,
                R.drawable.theme_all_vertical,
                halfWidth,
                (int) (((double) halfWidth / (double) ViewUtils.dpToPx(200)) * ViewUtils.dpToPx(95)),
                "Key_All_Vertical",
                vertical,
                true);
        //Items
        LinearLayout panel = (LinearLayout) findViewById(R.id.PanelLayout);
        // Cleared first because updateLayout runs on every width change; without this the rows
        // would be added again each time.
        panel.removeAllViews();
        addCheckBoxItem(panel, "ShowNursing", true, R.string.label_breastfeeding);
        // Added right after the nursing check box, so the style choice sits under that section.
        addNursingButtons(panel);
        addCheckBoxItem(panel, "ShowPumping", true, R.string.label_pumping);
        addCheckBoxItem(panel, "ShowSleeping", true, R.string.label_addon_sleeping);
        addCheckBoxItem(panel, "ShowEvent", true, R.string.label_addon_event);
        addCheckBoxItem(panel, "ShowMeasurement", true, R.string.label_addon_measurement);

        //Age
        final RadioButton rb0 = (RadioButton) findViewById(R.id.Radio_Days);
        final RadioButton rb1 = (RadioButton) findViewById(R.id.Radio_Weeks);
        final RadioButton rb2 = (RadioButton) findViewById(R.id.Radio_Month);
        RadioGroup rg = (RadioGroup) findViewById(R.id.RadioGroup);
        // Radio_Days stands for AgeFormatNone, Radio_Weeks for AgeFormatDays and Radio_Month for
        // AgeFormatMonths. Any other stored value leaves all three unchecked.
        int option = Settings2.getInstance().getInt("Key_AgeFormat");
        if (option == Settings2.AgeFormatNone) {
            rb0.setChecked(true);
        } else if (option == Settings2.AgeFormatDays) {
            rb1.setChecked(true);
        } else if (option == Settings2.AgeFormatMonths) {
            rb2.setChecked(true);
        }
        // Attached after the initial setChecked, so restoring the stored value does not write it
        // back.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Months is the fallback when neither of the first two buttons is checked.
                int option = Settings2.AgeFormatMonths;
                if (rb0.isChecked()) {
                    option = Settings2.AgeFormatNone;
                } else if (rb1.isChecked()) {
                    option = Settings2.AgeFormatDays;
                }
                Settings2.getInstance().setIntNotify("Key_AgeFormat", option);
            }
        });

        //Update interval
        LinearLayout timePanel = (LinearLayout) findViewById(R.id.Panel_Time_Update);
        // Cleared for the same reason as the items panel.
        timePanel.removeAllViews();
        addTimeIntervalRow(timePanel, R.string.label_breastfeeding, "UpdateIntervalFood");
        addTimeIntervalRow(timePanel, R.string.label_pumping, "UpdateIntervalPumping");
        addTimeIntervalRow(timePanel, R.string.label_addon_sleeping, "UpdateIntervalSleeping");
    }

    private void addNursingButtons(LinearLayout panel) {
        RadioGroup view = (RadioGroup) ThemeManager.getInstance().inflateLayout(R.layout.part_options_nursing, panel, false);
        panel.addView(view);

        int NursingMode = Settings2.getInstance().getInt("NursingButtonStyle");
        addNursingOption(view, R.id.Nursing_Only, Settings2.StartPageFirst, NursingMode);
        addNursingOption(view, R.id.Nursing_Feeding_Combined, Settings2.StartPageSecond, NursingMode);
        addNursingOption(view, R.id.Nursing_Feeding_All, Settings2.StartPageThird, NursingMode);
    }

    private void addNursingOption(RadioGroup group, int radioId, final int style, int currentStyle) {
        RadioButton radio = (RadioButton) group.findViewById(radioId);
        // Set before the listener is attached, so the initial state triggers no save.
        radio.setChecked(style == currentStyle);
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching radios also fires for the button that loses its check; only the newly
                // checked one writes its style.
                if (isChecked) {
                    Settings2.getInstance().setInt("NursingButtonStyle", style, false);
                    AppLogger.reportErrorAndStore("Options", "NursingButtonStyle = " + style);
                }
            }
        });
    }

    @Override
    protected ThemeMode getMode() {
        // None matches neither the Day nor the Night branch in the base class, so the color button
        // and accent results use no mode-specific colors here.
        return ThemeMode.None;
    }

    private void addTimeIntervalRow(LinearLayout panel, int titleId, final String key) {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.part_update_time_interval, panel, false);

        // The variable names follow the settings values, not the view ids: rbNever is Radio_Sec,
        // rbDaily is Radio_Min and rbWeekly is Radio_Never.
        final RadioButton rbNever = (RadioButton) view.findViewById(R.id.Radio_Sec);
        final RadioButton rbDaily = (RadioButton) view.findViewById(R.id.Radio_Min);
        final RadioButton rbWeekly = (RadioButton) view.findViewById(R.id.Radio_Never);

        int option = Settings2.getInstance().getInt(key);
        // Never and Daily each check their own button; any other stored value checks rbWeekly.
        if (option == Settings2.UpdateIntervalNever) {
            rbNever.setChecked(true);
        } else if (option == Settings2.UpdateIntervalDaily) {
            rbDaily.setChecked(true);
        } else {
            rbWeekly.setChecked(true);
        }

        (((TextView) view.findViewById(R.id.NameView))).setText(view.getResources().getText(titleId));

        RadioGroup rg = (RadioGroup) view.findViewById(R.id.RadioGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Weekly is the fallback, mirroring the restore branch above. key is captured per
                // row, so each row writes only its own setting.
                int option = Settings2.UpdateIntervalWeekly;
                if (rbNever.isChecked()) {
                    option = Settings2.UpdateIntervalNever;
                } else if (rbDaily.isChecked()) {
                    option = Settings2.UpdateIntervalDaily;
                }
                Settings2.getInstance().setInt(key, option, false);
                AppLogger.reportErrorAndStore("Options", key + " to " + option);
            }
        });

        panel.addView(view);
    }
}
