/*
 * Keeps a process-wide list of the live BaseActivity instances so that they can all be closed
 * together. BaseActivity adds itself in onCreate and removes itself in onDestroy. finishAll calls
 * finish on a snapshot of the list. finishAllAndShowDayView then waits on a background thread
 * until the list is empty, and only then starts the init activity with the day view.
 */
package fensano.library.utilities;

import fensano.application.nursing.ApplicationInititalizeActivity;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.ViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityStack
{
	private static ActivityStack instance = null;
	
	/**
	 * The list is synchronized because the polling thread in finishAllAndShowDayView reads it
	 * while activity lifecycle callbacks add and remove entries.
	 */
	private final List<BaseActivity> activities = Collections.synchronizedList(new ArrayList<BaseActivity>());
	
	private ActivityStack()
	{
		
	}
	
	public static ActivityStack getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityStack();
		}
		return instance;
	}
	
	public void addActivity(BaseActivity activity)
	{
		this.activities.add(activity);
	}
	
	public void removeActivity(BaseActivity activity)
	{
		this.activities.remove(activity);
	}

	public void finishAll()
	{
		// The loop runs over a copy, so any removal from the live list while activities are
		// finishing cannot break the iteration.
		List<BaseActivity> copy = new ArrayList<BaseActivity>(activities);
		for (BaseActivity activitiy : copy)
		{
			activitiy.finish();
		}
	}

	public List<BaseActivity> getActivities()
	{
		// Returns a snapshot, so callers can neither change the list nor see later additions or
		// removals through it.
		return new ArrayList<BaseActivity>(this.activities);
	}

	public static void finishAllAndShowDayView()
	{
		getInstance().finishAll();
		new Thread()
		{
			@Override
			public void run()
			{
				// wait until every activity has been destroyed
				while (!getInstance().getActivities().isEmpty())
				{
					try
					{
						// Checks again every 100 ms. An interrupt is only printed and the loop
						// keeps waiting.
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				ApplicationInititalizeActivity.startInitActivity(
						Navigator.getInstance().getSessionType(), ViewType.DayView);
			}
		}.start();
	}
}
