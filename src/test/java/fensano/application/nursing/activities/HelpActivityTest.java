package fensano.application.nursing.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void recommendSharesTheAppNameAsText() {
        AppHost host = AppHost.startAccepted();
        host.clickText(R.string.label_help_and_feedback);
        assertTrue(host.top() instanceof HelpActivity);

        host.clickText(R.string.label_recommend_app);

        Intent chooser = host.external().get(host.external().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(host.top().getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(host.top() instanceof HelpActivity);
    }
}
