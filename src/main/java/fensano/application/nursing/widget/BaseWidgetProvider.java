/*
 * Shared broadcast handling for the home-screen widgets. Standard widget broadcasts reschedule
 * data updates and redraw the widgets. Any other action string is parsed into a WidgetAction and
 * routed to dispatchAction, which subclasses extend by overriding it and calling super as a
 * fallback. Actions a subclass claims in matchesAction are held back while the EULA dialog is
 * still needed. A handled action returns true, which triggers a widget redraw; unhandled ones
 * leave the widgets untouched.
 */
package fensano.application.nursing.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.MyApplication;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.activities.CheckEulaActivity;
import fensano.application.nursing.services.UpdateScheduler;
import fensano.library.utilities.common.AppLogger;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Each system refresh of the widgets also asks the update scheduler for a new run.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		UpdateScheduler.getInstance().scheduleUpdate(true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches the standard widget broadcasts to onUpdate and related
		// callbacks, so an update broadcast both schedules an update there and redraws below.
		super.onReceive(context, intent);

		String msg = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(msg)) {
			// One or more new instances of this widget have been created. Fetch all to be sure.
			WidgetManager.getInstance().buildGuiUpdate(true, true, "AbstractWidget_1");
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(msg)) {
			// Just refresh what we have
			WidgetManager.getInstance().buildGuiUpdateNoPc(true, "AbstractWidget_2");
		}
		else {
			// Could be anything. Update only if the action was handled.
			if (handleAction(new WidgetAction(msg), intent)) {
				WidgetManager.getInstance().buildGuiUpdateNoPc(true, "AbstractWidget_3");
			}
		}
	}

	/**
	 * Returns true when the EULA screen was opened in place of the action, otherwise whatever
	 * dispatchAction reports. The action string reaching here must be a bare name or hold three
	 * separator fields with numeric ids, or building the WidgetAction already throws.
	 */
	private boolean handleAction(WidgetAction action, Intent definition) {
		boolean retval;

		if (action == null) {
			retval = false;
		}
		else {
			AppLogger.logMessage("BaseWidget::handleAction: " + action);

			if (matchesAction(action) && (CheckEulaActivity.needsEulaDialog())) {

				// Show the EULA. We don't get to run our own code in this case.
				CheckEulaActivity.launch(MyApplication.getAppContext());
				retval = true;
			}
			else {
				// The log store is flushed before each dispatch, after the action has been logged
				// above.
				AppLogger.flushLogStore();
				retval = dispatchAction(action, definition);
			}
		}

		return retval;
	}

	/**
	 * Fallback for actions shared by all widgets: ToggleProfile refreshes the active profile, and
	 * the four OpenApp actions start the app in day view for the matching session type. Returns
	 * false for any other name, so no redraw follows.
	 */
	synchronized
	protected boolean dispatchAction(WidgetAction action, Intent definition) {
		boolean retval = true;

		// Switch or activate profile
		if (action.matches("ToggleProfile")) {
			Navigator.getInstance().refreshActiveProfile();
		}
		else {
			// Launch app, activating the pressed button
			SessionType sessionType = null;
			if (action.matches("OpenAppNursing")) {
				sessionType = SessionType.Nursing;
			}
			else if (action.matches("OpenAppSleeping")) {
				sessionType = SessionType.Sleeping;
			}
			else if (action.matches("OpenAppPumping")) {
				sessionType = SessionType.Pumping;
			}
			else if (action.matches("OpenAppEvent")) {
				sessionType = SessionType.Event;
			}

			if (sessionType != null) {
				ApplicationInititalizeActivity.startInitActivity(sessionType, ViewType.DayView);
			}
			else {
				// Action not handled
				retval = false;
			}
		}

		return retval;
	}

	protected abstract boolean matchesAction(WidgetAction action);
}
