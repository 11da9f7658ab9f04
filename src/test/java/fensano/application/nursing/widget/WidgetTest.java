/*
 * Drives the home-screen widgets and status notifications the way Android would. Each test starts
 * the app in one session type and places a widget through the shadow AppWidgetManager. It then
 * builds the widget's current RemoteViews, inflates them and fires the PendingIntent stored on a
 * button. Broadcast clicks are delivered by creating the named receiver and calling onReceive
 * directly; other clicks are sent. The results are read back from the databases, the started
 * activities and the notification manager. The shared host field must be set by the test before
 * press, which uses it.
 */
package fensano.application.nursing.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import fensano.application.nursing.AppHost;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.RowCounter;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.layout.RemoveNotificationDialog;
import fensano.application.nursing.services.ServicesAppState;
import fensano.application.nursing.widget.event.EventWidget;
import fensano.library.utilities.common.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;


/**
 * The home-screen widgets and status notifications as Android drives them: a placed widget's
 * buttons (their broadcasts reach the provider), and a swiped-away notification's delete intent.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Set at the start of each test. press needs it to let queued work run, so press must not be
     * called before it is set.
     */
    AppHost host;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The active profile's id, used both to query the databases and to build notification ids.
     */
    private static long profile() {
        return Navigator.getInstance().getActiveProfileId();
    }

    /**
     * The shadow manager lets a test place a widget without any launcher.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** The nursing home widget as the app draws it now (WidgetCreatorNursing.updateHomeWidget's views). */
    private static RemoteViews nursingWidget() {
        // Builds fresh views on every call, so a press after a state change sees the layout for
        // the current state. The creator is handed the running, stopped and pause layouts.
        return new WidgetCreatorNursing().createWidgetViews(app(), false, "OpenAppNursing",
                R.layout.widget_nursing_running, R.layout.widget_nursing_stopped, R.layout.widget_nursing_pause);
    }

    private static RemoteViews sleepingWidget() {
        return new SleepingWidgetCreator().createWidgetViews(app(), false, "OpenAppSleeping",
                R.layout.widget_sleeping_running, R.layout.widget_sleeping_stopped, R.layout.widget_sleeping_pause);
    }

    /** The pumping widget's views, as its creator also posts them in the profile's notification. */
    private static RemoteViews pumpingViews() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under the id built from 2 and the profile. If none has
        // been posted yet, reading contentView throws a NullPointerException.
        return shadowOf(nm).getNotification(ViewUtils.buildUniqueId(2, profile())).contentView;
    }

    /**
     * Presses a shown button of the views: a click broadcast goes, as Android hands an explicit
     * broadcast, to a new instance of the provider it names (the test host does not); an activity
     * click intent is started.
     */
    private void press(RemoteViews views, int buttonId) throws Exception {
        // Inflates the views into a parentless tree so the button can be found. It must be
        // visible, as a hidden button could not be tapped on a real widget.
        View button = views.apply(app(), null).findViewById(buttonId);
        assertNotNull("button " + buttonId, button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // RemoteViews keeps a click's PendingIntent as a view tag under the framework-internal id
        // pending_intent_tag. That id is not in the public R class, so it is read by reflection.
        int tag = Class.forName("com.android.internal.R$id").getField("pending_intent_tag").getInt(null);
        PendingIntent pending = (PendingIntent) button.getTag(tag);
        if (shadowOf(pending).isBroadcastIntent()) {
            Intent click = shadowOf(pending).getSavedIntent();
            ((BroadcastReceiver) Class.forName(click.getComponent().getClassName()).newInstance()).onReceive(app(), click);
        } else {
            // Activity and service click intents go through the PendingIntent itself.
            pending.send();
        }
        // Gives the work the press queued 200 ms to run before the test inspects any state.
        host.runFor(200);
    }

    @Test
    public void nursingWidgetStartsTheTimerTheDayPageShowsAndStopStoresTheEntry() throws Exception {
        host = ServicesAppState.startOn(SessionType.Nursing);
        // Places the widget in its stopped layout. runFor lets the provider's update run before
        // the first press.
        widgets().createWidget(NursingWidget.class, R.layout.widget_nursing_stopped);
        host.runFor(200);

        // Starting the left side creates a start object, and the day page shows its running
        // layout.
        press(nursingWidget(), R.id.Widget_StartLeftButton);
        assertNotNull(FoodEntryDatabase.getInstance().getStartObject(profile()));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.RunningLayout).getVisibility());

        press(nursingWidget(), R.id.Widget_StopButton);
        assertNull(FoodEntryDatabase.getInstance().getStartObject(profile()));
        // Stopping clears the start object and leaves exactly one row in the Nursing table.
        assertEquals(1, RowCounter.countRows("Nursing"));
    }

    @Test
    public void sleepingWidgetAsksForTheUpgradeThenRunsTheTimer() throws Exception {
        host = ServicesAppState.startOn(SessionType.Sleeping);
        widgets().createWidget(SleepingWidget.class, R.layout.widget_sleeping_stopped);
        host.runFor(200);

        // Without a licence, the first press opens the upgrade screen and starts no timer.
        press(sleepingWidget(), R.id.Widget_StartSleepingButton);
        assertTrue(host.started().toString(), host.started().contains("UpgradeSleepingActivity"));
        assertNull(SleepingDatabase.getInstance().getStartObject(profile()));
        host.click(R.id.Button_Upgrade_Close); // start demo

        // After the demo is started, the same button starts the timer.
        press(sleepingWidget(), R.id.Widget_StartSleepingButton);
        assertNotNull(SleepingDatabase.getInstance().getStartObject(profile()));
        press(sleepingWidget(), R.id.Widget_StopButton);
        assertEquals(1, RowCounter.countRows("Sleeping"));
    }

    @Test
    public void pumpingWidgetStartsASideAndItsStopAsksForTheAmount() throws Exception {
        host = ServicesAppState.startOn(SessionType.Pumping);
        // The trial is started before any press, whereas the sleeping test goes through the
        // upgrade screen first.
        LicenseManager.getInstance().startTrial();
        widgets().createWidget(PumpingWidget.class, R.layout.widget_pumping);
        host.runFor(200);

        // Pumping buttons are pressed on the notification's views, not on views built by a widget
        // creator.
        press(pumpingViews(), R.id.Pumping_StartLeftButton);
        assertNotNull(PumpingDatabase.getInstance().getStartTimes(profile()).getLeftStart());
        // Stopping one side stores nothing yet; it starts PumpingAmountDialog to ask for the
        // amount.
        press(pumpingViews(), R.id.Pumping_StopLeftButton);
        assertTrue(host.started().toString(), host.started().contains("PumpingAmountDialog"));
    }

    @Test
    public void eventWidgetRowAddsAnEventOfItsType() throws Exception {
        host = ServicesAppState.startOn(SessionType.Event);
        LicenseManager.getInstance().startTrial();
        // The profile's first event type; its id becomes the row's Id extra.
        long type = EventDatabase.getInstance().getEventTypes(profile()).get(0).getId();
        int before = RowCounter.countRows("Event");
        // a row tap: the list's click template with the row's fill-in extra
        Intent tap = new Intent(app(), EventWidget.class);
        // applyTo sets up the tap for EventClicked and the profile, and the Id extra then plays
        // the row's fill-in part.
        WidgetAction.applyTo(tap, "EventClicked", profile());
        tap.putExtra("Id", type);
        // Delivered straight to a new provider, as press does for broadcast clicks.
        new EventWidget().onReceive(app(), tap);
        host.runFor(200);
        // Exactly one event row must have been added.
        assertEquals(before + 1, RowCounter.countRows("Event"));
    }

    @Test
    public void runningTimerPostsItsNotificationAndDismissingItAsks() throws Exception {
        host = ServicesAppState.startOn(SessionType.Nursing);
        widgets().createWidget(NursingWidget.class, R.layout.widget_nursing_stopped);
        host.runFor(200);
        // Starting the right side leaves a timer running, which posts the nursing notification.
        press(nursingWidget(), R.id.Widget_StartRightButton);

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The nursing notification's id is built from 1 and the profile; the pumping one uses 2.
        Notification shown = shadowOf(nm).getNotification(ViewUtils.buildUniqueId(1, profile()));
        assertNotNull("nursing notification", shown);
        // deleteIntent is what Android fires when the notification is swiped away. Its saved
        // intent is handed straight to the receiver.
        Intent deleted = shadowOf(shown.deleteIntent).getSavedIntent();
        new NotificationDeleteBroadcastReceiver().onReceive(app(), deleted);
        host.settle();
        // The receiver asks through RemoveNotificationDialog, which must end up on top.
        assertTrue(host.started().toString(), host.top() instanceof RemoveNotificationDialog);
    }
}
