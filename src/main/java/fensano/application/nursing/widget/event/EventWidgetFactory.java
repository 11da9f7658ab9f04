/*
 * Serves the rows of the event widget's button list, one row per event type of the active profile,
 * each showing a per-type count label and a visibility color. A DayListAdapterComposite presenter,
 * with this factory as its counts listener, computes the counts; onCountsChanged stores them and
 * asks this widget to refetch its rows. Database notifications about profile, event entry or event
 * type changes reload the presenter. onCreate loads the types, creates the presenter and registers
 * the observer; onDestroy unregisters and drops both.
 */
package fensano.application.nursing.widget.event;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.dayactivity.CompositeCountsListener;
import fensano.application.nursing.dayactivity.DayListAdapterComposite;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.EntryListener;
import fensano.library.utilities.common.TextFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventWidgetFactory implements RemoteViewsService.RemoteViewsFactory, EntryListener, CompositeCountsListener{
	private Context context = null;
	private int appWidgetId = 0;
	private List<Baby> entries = new ArrayList<Baby>();
	private DayListAdapterComposite presenter = null;
	private Map<Baby, Integer> itemCounts = new HashMap<Baby, Integer>();


	public EventWidgetFactory(Context ctxt, Intent intent) {
	    this.context = ctxt;
	    // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
	    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
	        AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
		entries = EventDatabase.getInstance().getEventTypes(Navigator.getInstance().getActiveProfileId());
		
		// Passes this factory as the listener that receives the computed counts.
		presenter = new DayListAdapterComposite(null, this);
		presenter.reload();
		
		// Paired with removeObserver in onDestroy.
		DatabaseRegistry.getInstance().getSqlDatabase().addObserver(this);
	}

	@Override
	public void onDestroy() {
		DatabaseRegistry.getInstance().getSqlDatabase().removeObserver(this);
		// After teardown, getCount returns 0.
		entries = new ArrayList<Baby>();
		presenter = null;
	}

	@Override
	public int getCount() {
	  return entries.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		Baby entry = entries.get(position);
		
		Resources resources = MyApplication.getAppContext().getResources();
		ThemeColors theme = ThemeColors.getInstance();
		int secondaryColor = theme.getSecondaryColor();
		entry.isVisible();
		// Visible types use the theme's secondary color, and hidden ones use the function-button
		// color.
		int backgroundColor = entry.isVisible() ? secondaryColor : resources.getColor(R.color.Color_Function_Button);
		
	    RemoteViews row = new RemoteViews(context.getPackageName(),
	        R.layout.listitem_widget_event);
	   
	    row.setInt(R.id.Button, "setBackgroundColor", backgroundColor);
	    // itemCounts stays empty until the first onCountsChanged, so labels are built from
	    // whatever counts were last delivered.
	    row.setTextViewText(R.id.Button0, TextFormatter.buildEventLabel(itemCounts, entry, resources));
	    row.setInt(R.id.Color0, "setBackgroundColor", entries.get(position).getColor());

	    Intent i = new Intent();
	    Bundle extras = new Bundle();

	    // The row's type id is filled into the provider's "EventClicked" template, and EventWidget
	    // reads it back under the same "Id" key.
	    extras.putLong("Id", entry.getId());
	    i.putExtras(extras);
	    
	    row.setOnClickFillInIntent(R.id.MainView, i);
	    
	    return row;
	}

	@Override
	public RemoteViews getLoadingView() {
	    return(null);
	  }

	@Override
	public int getViewTypeCount() {
	    return(2);
	}

	@Override
	public long getItemId(int position) {
	    // Ids are plain positions, which is consistent with hasStableIds returning false.
	    return(position);
	}

	@Override
	public boolean hasStableIds() {
	    return(false);
	}

	@Override
	public void onDataSetChanged() {
		// Refetches only the type list; counts remain those from the last presenter callback.
		entries = EventDatabase.getInstance().getEventTypes(Navigator.getInstance().getActiveProfileId());
	}
	
	@Override
	public void onCountsChanged(Map<Baby, Integer> counts) {
		itemCounts = counts;
		// Notifies only this factory's widget id, which leads to onDataSetChanged and new rows.
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.Widget_ButtonListView);
	}

	@Override
	public void onSessionChanged(Change change) {
		// presenter is null after onDestroy, so late notifications are ignored.
		if(presenter!=null && (change==Change.ProfileUpdated || change==Change.EventEntryChanged || change==Change.EventTypeChanged)){
			presenter.reload();
		}
	}
}
