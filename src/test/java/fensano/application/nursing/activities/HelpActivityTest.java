/*
 * Drives the help screen through AppHost under Robolectric and checks the intents it sends outside
 * the app. One test taps the recommend item and inspects the last recorded external intent: a
 * chooser wrapping a plain-text send of the app name. The other test first shows the translate
 * item is absent under the starting locale. It then opens the screen with French as the default
 * locale and expects a view intent to the French translation URL.
 */
package fensano.application.nursing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.Settings2;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void recommendSharesTheAppNameAsText() {
        AppHost host = AppHost.startAccepted();
        host.clickText(R.string.label_help_and_feedback);
        assertTrue(host.top() instanceof HelpActivity);

        host.clickText(R.string.label_recommend_app);

        // The test takes the last entry of host.external() as the intent produced by the tap,
        // hence size() - 1.
        Intent chooser = host.external().get(host.external().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(host.top().getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));
        // The help screen is still on top afterwards, so the share went out as an external intent
        // and did not replace the screen.
        assertTrue(host.top() instanceof HelpActivity);
    }

    @Test
    public void translationItemsOnlyForALanguageWithATranslationLink() {
        AppHost host = AppHost.startAccepted();
        host.clickText(R.string.label_help_and_feedback);
        String translate = host.top().getString(R.string.label_translate_short);
        // findText returns null when no view shows the label, so under the starting locale the
        // help screen offers no translate item.
        assertNull(AppHost.findText(host.top().getWindow().getDecorView(), translate));
        host.back();

        // The help screen is opened inside the try so it is built while French is the default. The
        // finally block restores the previous locale even if a tap fails, so French does not leak
        // into later tests.
        Locale previous = Locale.getDefault();
        Locale.setDefault(Locale.FRENCH);
        try {
            host.clickText(R.string.label_help_and_feedback);
            host.clickText(translate);
        } finally {
            Locale.setDefault(previous);
        }
        // The expected URL is taken from LanguageManager for "fr" rather than written out, so the
        // test follows whatever link that manager holds.
        Intent view = host.external().get(host.external().size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LanguageManager.getInstance(Settings2.getInstance()).getTranslationUrl("fr"), view.getDataString());
    }
}
