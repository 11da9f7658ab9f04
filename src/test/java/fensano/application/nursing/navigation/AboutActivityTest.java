/*
 * Runs the About screen's validation check end to end. Two sleep entries are saved for the active
 * profile: one lasts one hour and one lasts thirty hours. The check's dialog must flag the long
 * entry, and confirming it must delete that entry. A second run of the check then reports that the
 * entries are fine.
 */
package fensano.application.nursing.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.dialog.CustomAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Multiplies by a long constant so the arithmetic is done in long. For example, hoursAgo(5) is
     * the current time minus 18,000,000 ms.
     */
    private static Date hoursAgo(int hours) {
        return new Date(System.currentTimeMillis() - hours * 3600000L);
    }

    @Test
    public void validationCheckFindsTheEntryLongerThanADayAndDeletesIt() {
        AppHost host = AppHost.startAccepted();
        long profile = Navigator.getInstance().getActiveProfileId();
        SleepingDatabase sleeping = SleepingDatabase.getInstance();
        // From 5 hours ago to 4 hours ago is one hour, well inside a day, so the check must leave
        // this entry alone.
        sleeping.saveEntry(new IntervalRecord(-1, profile, hoursAgo(5), hoursAgo(4), EntryKind.Sleeping, -1), true);
        // From 40 hours ago to 10 hours ago is thirty hours, longer than a day; this is the entry
        // the check must find.
        sleeping.saveEntry(new IntervalRecord(-1, profile, hoursAgo(40), hoursAgo(10), EntryKind.Sleeping, -1), true);
        Category[] sleep = {Category.Sleeping};

        host.clickText(R.string.label_about);
        assertTrue(host.top() instanceof AboutActivity);
        host.click(R.id.ValdiationCheck);
        assertTrue(host.top() instanceof CustomAlertDialog);
        String message = ((TextView) host.top().findViewById(R.id.LableQuestion)).getText().toString();
        assertTrue(message, message.startsWith(host.top().getString(R.string.label_invalid_entry)));
        // The message must split into exactly three lines, and the first starts with the
        // invalid-entry label. The message is passed to the assertion so a failure shows its text.
        assertEquals(message, 3, message.split("\n").length);

        host.click(R.id.Button_Positive);
        assertTrue(host.top() instanceof AboutActivity);
        // Confirming leaves one of the two sleeping entries for this profile.
        assertEquals(1, DatabaseRegistry.getInstance().getEntryRouter().getEntries(profile, sleep).size());
        // With nothing invalid left, the same dialog label shows label_entries_ok instead of a
        // list.
        host.click(R.id.ValdiationCheck);
        assertEquals(host.top().getString(R.string.label_entries_ok),
                ((TextView) host.top().findViewById(R.id.LableQuestion)).getText().toString());
    }
}
