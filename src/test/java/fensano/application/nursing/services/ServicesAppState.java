package fensano.application.nursing.services;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.dayactivity.DayAppState;

/**
 * Test support: DayAppState's fresh app, run past the start-up work of the services parts.
 */
public class ServicesAppState {
    /** A fresh app on the given day page, after its start-up work (run 4 s after the start). */
    public static AppHost startOn(SessionType session) throws Exception {
        AppHost host = DayAppState.startOn(session);
        host.runFor(4500);
        return host;
    }
}
