/*
 * Checks the night mode flow. Picking night on the drawer's night mode screen must store
 * Settings2.ThemeDark and turn ThemeManager dark. The app must then restart onto DayPageFood using
 * the dark style, with the night option's label visible.
 */
package fensano.application.nursing.navigation.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.R;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.library.utilities.icons.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class NightModeSelectionActivityTest {

    @Test
    public void nightChosenInTheDrawerRestartsTheAppInTheDarkTheme() throws Exception {
        AppHost host = AppHost.startAccepted();
        // Baseline: before the change the top activity is themed with the day style.
        assertEquals(R.style.MyApplication, ((ContextThemeWrapper) host.top()).getThemeResId());

        host.clickText(R.string.label_night_mode);
        assertTrue(host.top() instanceof NightModeSelectionActivity);
        host.clickText(R.string.label_night_mode_night);

        // The choice restarts the app asynchronously, so the test waits before inspecting the new
        // top activity.
        host.awaitRestart(3000, 200);
        assertTrue("restarted: " + host.started(), host.top() instanceof DayPageFood);
        assertEquals(Settings2.ThemeDark, Settings2.getInstance().getInt("Theme"));
        assertTrue(ThemeManager.getInstance().isDark());
        assertEquals(R.style.MyApplication_Dark, ((ContextThemeWrapper) host.top()).getThemeResId());
        // findText searches the whole decor view for the night label; a null result means the
        // label is not shown.
        TextView themeLabel = (TextView) AppHost.findText(host.top().getWindow().getDecorView(),
                host.top().getString(R.string.label_night_mode_night));
        assertTrue(themeLabel != null);
    }
}
