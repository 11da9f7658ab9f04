/*
 * Result of buildIntent: the intent to launch together with the corrected session and view.
 */
package fensano.application.nursing;

import android.content.Intent;

import fensano.application.nursing.SessionListener.SessionType;

public class NavigationTarget {
    public Intent intent = null;
    public SessionType sessionType = SessionType.All;
    public ViewType viewType = ViewType.DayView;
}
