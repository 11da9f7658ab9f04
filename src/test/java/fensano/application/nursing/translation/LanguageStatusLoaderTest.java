/*
 * Checks that asking for the translation state of a language with nothing stored first answers
 * false and starts a loader in the background. The loader then writes a record under
 * "LanguageState" plus the language code, and from then on the same check answers true.
 */
package fensano.application.nursing.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.activities.LanguageManager;
import fensano.application.nursing.navigation.options.Settings2;

@RunWith(RobolectricTestRunner.class)
public class LanguageStatusLoaderTest {

    @Test
    public void untranslatedLanguageIsStoredAsNeedingTranslation() throws Exception {
        AppHost.freshProcess();
        LanguageManager languages = LanguageManager.getInstance(Settings2.getInstance());

        // not known yet: the check starts the loader and asks for no help meanwhile
        assertFalse(languages.checkTranslationState("fr"));
        String state = "";
        // Polls every 50 ms for up to 100 rounds, about five seconds, and stops as soon as the
        // loader has written a non-empty value.
        for (int i = 0; i < 100 && state.isEmpty(); i++) {
            Thread.sleep(50);
            state = Settings2.getInstance().getString("LanguageState" + "fr");
        }

        // The record has two ';'-separated fields: a fraction parsed as a float, and a time in
        // milliseconds. An untranslated language must give a fraction of 0 and a time less than a
        // minute old.
        String[] parts = state.split(";");
        assertEquals(state, 2, parts.length);
        assertEquals(0f, Float.parseFloat(parts[0]), 0.001f);
        assertTrue(System.currentTimeMillis() - Long.parseLong(parts[1]) < 60000);
        assertTrue(languages.checkTranslationState("fr"));
    }
}
