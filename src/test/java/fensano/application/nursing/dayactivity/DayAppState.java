package fensano.application.nursing.dayactivity;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;

/**
 * Test support for the day pages, editors and reminders: a fresh app process (the singletons are
 * dropped, as a restart does), an accepted EULA with the first profile, and the app started on a
 * day page through its launcher activity and the Navigator.
 */
public class DayAppState {
    /** A fresh app with the EULA accepted and one profile, started on the given day page. */
    public static AppHost startOn(SessionType session) throws Exception {
        AppHost host = AppHost.startAccepted();
        if (session != SessionType.Nursing) {
            Navigator.getInstance().start(host.top(), ViewType.DayView, session);
            host.settle();
        }
        return host;
    }

    /** Moves the running timer's start (for pumping: of one side) back, as the running-entry editor does. */
    public static void startedMinutesAgo(Category category, EntryKind kind, ActivityRequestCode side, int minutes) {
        DatabaseRegistry.getInstance().getEntryTable(category).updateStartTime(
                System.currentTimeMillis() - minutes * 60000L, side.ordinal(), kind,
                Navigator.getInstance().getActiveProfileId());
    }
}
