/*
 * Walks through the Options pages and checks that each choice is stored in Settings2 and is also
 * used by the component that reads it. The pairs covered are: language and the restarted
 * resources, volume unit and MeasurementUnits, hidden sessions and the day page's session
 * switcher, button style and ThemeManager, and per-profile notification settings. Also covered are
 * the primary colour and accent in ThemeColors, the start session after a fresh process, and the
 * default drink colours. Each test starts from openOptions.
 */
package fensano.application.nursing.navigation.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.layout.ColorPickerDialog;
import fensano.application.nursing.layout.ColorPickerView;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Category;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.icons.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class OptionPagesTest {

    /**
     * Starts an accepted app and opens the options list from the drawer, asserting
     * OptionSelectionActivity is on top before the test goes on.
     */
    private static AppHost openOptions() {
        AppHost host = AppHost.startAccepted();
        host.clickText(R.string.label_options);
        assertTrue(host.top() instanceof OptionSelectionActivity);
        return host;
    }

    @Test
    public void languageChosenOnTheGeneralPageRestartsTheAppInThatLanguage() throws Exception {
        AppHost host = openOptions();
        host.clickText(R.string.label_options_general);
        host.click(R.id.LanguageView);
        assertTrue(host.top() instanceof ChangeLanguageActivity);
        // The list item is looked up by the display name of German in the default locale of the
        // JVM running the test.
        host.clickListItem(new Locale("de").getDisplayLanguage());

        host.awaitRestart(3000, 200);
        assertTrue("restarted: " + host.started(), host.top() instanceof DayPageFood);
        assertEquals("de", Settings2.getInstance().getString(Settings2.KeyActiveLanguage));
        // Both the stored language key and the restarted activity's resource configuration must
        // say "de".
        assertEquals("de", host.top().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void volumeUnitChangedOnTheUnitsPageIsShownInTheOtherSystem() {
        AppHost host = openOptions();
        String metric = host.top().getString(R.string.label_volume_metric);
        String imperial = host.top().getString(R.string.label_volume_imperial);
        // the first start picks the system of the device's country
        boolean wasMetric = Settings2.getInstance().getInt("VolumeUnit") == Settings2.UnitMetric;
        // before and after swap with the stored unit, so the test works from either system. From a
        // metric start it clicks the metric label and picks imperial.
        String before = wasMetric ? metric : imperial;
        String after = wasMetric ? imperial : metric;
        // The units entry on the options list is labelled with three strings joined by " / ", so
        // the text must match exactly.
        host.clickText(host.top().getString(R.string.label_options_units) + " / "
                + host.top().getString(R.string.label_item) + " / " + host.top().getString(R.string.label_comments));
        host.clickText(R.string.label_options_units);
        assertTrue(host.top() instanceof OptionUnitsActivity);

        // Clicking the label of the current unit opens a list, from which the other system's label
        // is chosen.
        host.clickText(before);
        host.clickListItem(after);

        assertTrue(host.top() instanceof OptionUnitsActivity);
        assertNotNull(AppHost.findText(host.top().getWindow().getDecorView(), after));
        // The stored VolumeUnit flips to the other constant, and MeasurementUnits' volume title
        // becomes the picked label.
        assertEquals(wasMetric ? Settings2.UnitImperial : Settings2.UnitMetric, Settings2.getInstance().getInt("VolumeUnit"));
        assertEquals(after, MeasurementUnits.getInstance().getVolumeTitle());
    }

    @Test
    public void sessionHiddenOnTheViewPageLeavesTheTextSwitcher() {
        AppHost host = openOptions();
        host.clickText(R.string.label_options_view);
        assertTrue(host.top() instanceof OptionThemeViewActivity);
        // The dropdown lists the sessions; clicking sleeping turns ShowSleeping off at once, as
        // asserted.
        host.click(R.id.AddOn_Dropdown);
        host.clickText(R.string.label_addon_sleeping);
        assertFalse(Settings2.getInstance().getBoolean("ShowSleeping"));
        // The two backs leave the view page and then the options list, returning to the day page.
        host.back();
        host.back();

        assertTrue(host.top() instanceof DayPageFood);
        View switcher = host.top().findViewById(R.id.SessionButtonLayout);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        assertNotNull(AppHost.findText(switcher, host.top().getString(R.string.label_pumping)));
        assertNull(AppHost.findText(switcher, host.top().getString(R.string.label_addon_sleeping)));
        // Asking Navigator for the hidden Sleeping session must still leave DayPageFood on top
        // after settle().
        Navigator.getInstance().start(host.top(), ViewType.DayView, SessionType.Sleeping);
        host.settle();
        assertTrue("hidden session falls back", host.top() instanceof DayPageFood);
    }

    @Test
    public void buttonStyleChosenOnTheThemePageIsTheOneTheButtonsUse() {
        AppHost host = openOptions();
        host.clickText(R.string.label_option_theme);
        assertTrue(host.top() instanceof OptionStyleDay);

        // Button_Solid_Gray is stored as ButtonStylePlain under ButtonStyle_Day, and ThemeManager
        // reports the same style.
        host.click(R.id.Button_Solid_Gray);

        assertEquals(Settings2.ButtonStylePlain, Settings2.getInstance().getInt("ButtonStyle_Day"));
        assertEquals(Settings2.ButtonStylePlain, ThemeManager.getInstance().getButtonStyle());
    }

    @Test
    public void notificationsTurnedOffOnTheNotificationPageAreStoredPerProfile() {
        AppHost host = openOptions();
        // from Lollipop on the page opens without the older systems' warning
        host.clickText(R.string.label_notification_status);
        assertTrue(host.top() instanceof OptionNotificationActivity);

        // After All Off, the food notification key for this profile holds 2, and RunningStatus
        // shows label_options_never. The key is built with the active profile id, so the check
        // reads this profile's entry.
        host.click(R.id.Button_All_Off);

        long profile = Navigator.getInstance().getActiveProfileId();
        assertEquals(2, Settings2.getInstance().getInt(Settings2.getInstance().notificationKey(Category.Food, true, profile)));
        assertEquals(host.top().getString(R.string.label_options_never),
                ((TextView) host.top().findViewById(R.id.RunningStatus)).getText().toString());
    }

    @Test
    public void customPrimaryColourPickedForTheDayThemeBecomesTheAccent() {
        AppHost host = openOptions();
        host.clickText(R.string.label_option_theme);
        host.clickText(R.string.label_primaryColor);
        assertTrue(host.top() instanceof OptionSelectColorBackground);
        // The custom colour button shows its label with spaces replaced by line breaks, so the
        // text is matched in that form.
        host.clickText(host.top().getString(R.string.label_custom_color).replace(" ", "\n"));
        assertTrue(host.top() instanceof ColorPickerDialog);
        ColorPickerView picker = (ColorPickerView) host.top().findViewById(R.id.ColorPickerView);
        picker.setColor(0xFF336699);
        // The expected value is read back from the picker rather than taken from the literal, so
        // the assertions compare against what the picker holds.
        int picked = picker.getColor();

        host.click(R.id.Button_OK);

        assertTrue(host.top() instanceof OptionSelectColorBackground);
        // After OK the picked colour is both the stored primary colour and the accent ThemeColors
        // returns.
        assertEquals(picked, ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimary));
        assertEquals(picked, ThemeColors.getInstance().getAccentColor());
    }

    @Test
    public void withOnlyEventsAndMeasurementsShownTheNextStartOpensOnEvents() {
        AppHost host = openOptions();
        host.clickText(R.string.label_options_view);
        host.click(R.id.AddOn_Dropdown);
        // Each click hides one session: breastfeeding, pumping and sleeping end up hidden while
        // events stay shown.
        host.clickText(R.string.label_breastfeeding);
        host.clickText(R.string.label_pumping);
        host.clickText(R.string.label_addon_sleeping);
        assertFalse(Settings2.getInstance().getBoolean("ShowNursing") || Settings2.getInstance().getBoolean("ShowPumping"));
        assertFalse(Settings2.getInstance().getBoolean("ShowSleeping"));
        assertTrue(Settings2.getInstance().getBoolean("ShowEvent"));

        // After a fresh process, Navigator's starting session must be Event, derived from the
        // stored Show flags.
        AppHost.freshProcess();
        assertEquals(SessionType.Event, Navigator.getInstance().getSessionType());
    }

    @Test
    public void defaultColourSchemeGivesEachDrinkItsOwnDefaultColour() {
        AppHost host = openOptions();
        host.clickText(R.string.label_option_theme);
        host.clickText(R.string.label_options_theme_button_style);
        assertTrue(host.top() instanceof OptionStyleButtons);
        ViewGroup schemes = (ViewGroup) host.top().findViewById(R.id.DefaulColorPanel);
        // The second scheme is picked before the first, so the final pick switches back to scheme
        // 0 instead of clicking whatever may already be selected.
        schemes.getChildAt(1).findViewById(R.id.IconView).performClick();
        schemes.getChildAt(0).findViewById(R.id.IconView).performClick();
        host.settle();

        Resources res = host.top().getResources();
        ThemeColors colors = ThemeColors.getInstance();
        // Each drink's stored option colour must equal its own default colour resource.
        assertEquals(res.getColor(R.color.Color_Default_Feeding_Formula), colors.getOptionColor(Settings2.KeyColorFeedingFormula));
        assertEquals(res.getColor(R.color.Color_Default_Feeding_Mothermilk), colors.getOptionColor(Settings2.KeyColorFeedingMothermilk));
        assertEquals(res.getColor(R.color.Color_Default_Feeding_Water), colors.getOptionColor(Settings2.KeyColorFeedingWater));
    }
}
