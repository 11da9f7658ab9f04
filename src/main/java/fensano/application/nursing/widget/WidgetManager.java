/*
 * Keeps a lazily created singleton that holds one creator for each of four widget families and
 * fans every request out to all four in a fixed order: nursing, sleeping, pumping, event. The
 * creator fields stay null until getInstance builds the instance and calls createCreators, so the
 * public methods assume the object came from getInstance. Each build method returns a new
 * WidgetOptions with one state per family.
 */
package fensano.application.nursing.widget;

import fensano.application.nursing.widget.event.EventWidgetProvider;

public class WidgetManager
{
	private static WidgetManager instance = null;

	private WidgetCreator sleepingWidget = null;
	private WidgetCreator nursingWidget = null;
	/**
	 * statisticWidget holds the PumpingWidgetCreator, and its results go into pumpingState.
	 */
	private PumpingWidgetCreator statisticWidget = null;
	private EventWidgetProvider timerWidget = null;

	private WidgetManager()
	{
	}


	private void createCreators()
	{
		sleepingWidget = new SleepingWidgetCreator();
		nursingWidget = new WidgetCreatorNursing();
		statisticWidget = new PumpingWidgetCreator();
		timerWidget = new EventWidgetProvider();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance and one set of
	 * creators.
	 */
	public static synchronized WidgetManager getInstance()
	{
		// singleton
		if (instance == null)
		{
			instance = new WidgetManager();
			instance.createCreators();
		}
		return instance;
	}

	/**
	 * Delegates to each creator's refresh; for the sleeping creator, that cancels its per-profile
	 * notifications.
	 */
	public void cancelAll()
	{
		nursingWidget.refresh();
		sleepingWidget.refresh();
		statisticWidget.refresh();
		timerWidget.refresh();
	}
	
	/**
	 * Updates each family without a profile change, prefixing the caller's comment before handing
	 * it to each creator.
	 */
	public WidgetOptions buildGuiUpdateNoPc(boolean refreshProfiles,String comment)
	{
		WidgetOptions options = new WidgetOptions();
		
		options.nursingState = nursingWidget.updateWidgetWithoutProfileChange(refreshProfiles,"updateGui wo pC-> "+comment);
		options.sleepingState = sleepingWidget.updateWidgetWithoutProfileChange(refreshProfiles,"updateGui wo pC -> "+comment);
		options.pumpingState = statisticWidget.updateWidgetWithoutProfileChange(refreshProfiles,"updateGui wo pC -> "+comment);
		options.eventState = timerWidget.updateWidgetWithoutProfileChange(refreshProfiles,"updateGui wo pC -> "+comment);
		
		return options;
	}
	
	public WidgetOptions buildGuiUpdate(boolean refreshProfiles,boolean refreshHomeWidget,String comment)
	{
		WidgetOptions options = new WidgetOptions();

		options.nursingState = nursingWidget.updateWidget(refreshProfiles,refreshHomeWidget,"updateGui -> "+comment);
		options.sleepingState = sleepingWidget.updateWidget(refreshProfiles,refreshHomeWidget,"updateGui -> "+comment);
		options.pumpingState = statisticWidget.updateWidget(refreshProfiles,refreshHomeWidget,"updateGui -> "+comment);
		options.eventState = timerWidget.updateWidget(refreshProfiles,refreshHomeWidget,"updateGui -> "+comment);
		
		return options;
	}
	
	/**
	 * Collects each creator's refreshed state; refreshNotifications is passed through unchanged to
	 * all four.
	 */
	public WidgetOptions buildGuiRefresh(boolean refreshNotifications)
	{
		WidgetOptions options = new WidgetOptions();

		options.nursingState = nursingWidget.refreshWidgetState(refreshNotifications);
		options.sleepingState = sleepingWidget.refreshWidgetState(refreshNotifications);
		options.pumpingState = statisticWidget.refreshWidgetState(refreshNotifications);
		options.eventState = timerWidget.refreshWidgetState(refreshNotifications);

		return options;
	}

}
