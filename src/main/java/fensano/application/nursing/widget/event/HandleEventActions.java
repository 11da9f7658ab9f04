/*
 * Short-lived activity that turns a widget action string into navigation or a new event and then
 * finishes immediately. Each of the four "OpenApp" actions makes the action's profile active and
 * then starts the init activity with the matching session type in day view. "AddEvent" records an
 * event through EventWidget.addEvent using the action's profile and extra id. Any unmatched action
 * simply reaches finish.
 */
package fensano.application.nursing.widget.event;

import android.os.Bundle;

import fensano.application.nursing.SessionListener;
import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.widget.WidgetAction;

public class HandleEventActions  extends BaseNursingActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String action = getIntent().getAction();
        WidgetAction widgetAction = new WidgetAction(action);
        
        if(widgetAction.matches("OpenAppEvent")){
        	// The profile is set first because startInitActivity takes no profile, so the init
        	// activity starts with whichever profile is active.
        	Navigator.getInstance().setActiveProfile(widgetAction.getProfileId());
        	ApplicationInititalizeActivity.startInitActivity(SessionListener.SessionType.Event, ViewType.DayView);
        }
        else if(widgetAction.matches("OpenAppNursing")){
        	Navigator.getInstance().setActiveProfile(widgetAction.getProfileId());
        	ApplicationInititalizeActivity.startInitActivity(SessionListener.SessionType.Nursing, ViewType.DayView);
        }
        else if(widgetAction.matches("OpenAppPumping")){
        	Navigator.getInstance().setActiveProfile(widgetAction.getProfileId());
        	ApplicationInititalizeActivity.startInitActivity(SessionListener.SessionType.Pumping, ViewType.DayView);
        }
        else if(widgetAction.matches("OpenAppSleeping")){
        	Navigator.getInstance().setActiveProfile(widgetAction.getProfileId());
        	ApplicationInititalizeActivity.startInitActivity(SessionListener.SessionType.Sleeping, ViewType.DayView);
        }
        else if(widgetAction.matches("AddEvent")){
        	// addEvent may also open the amount dialog when the type is in amount mode 1.
        	EventWidget.addEvent(widgetAction.getProfileId(), widgetAction.getExtraId());
        }
        
        //close the dummy activity
        finish();
	}
}
