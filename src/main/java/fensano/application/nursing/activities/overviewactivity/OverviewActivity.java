/*
 * Screen showing one overview adapter at a time in an ExpandableListView. The adapter is chosen by
 * the navigator's current session type. All five adapters are created up front and swapped in by
 * showMode. Each switch detaches the old adapter before showing the new one and attaching it.
 * Settings changes and database changes clear the current adapter's cache so the list reloads.
 */
package fensano.application.nursing.activities.overviewactivity;

import android.os.Bundle;
import android.widget.ExpandableListView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.activities.ButtonBaseActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.application.nursing.navigation.options.Settings2;

public class OverviewActivity extends ButtonBaseActivity  implements SessionListener, EntryListener, Refreshable {

	private NursingAdapter nursingAdapter = null;
	private SleepingAdapter sleepingAdapter = null;
	private PumpingAdapter pumpingAdapter = null;
	private AllAdapter allAdapter = null;
	private EventAdapter eventAdapter = null;
	
	private BaseOverviewAdapter currentAdapter = null;
	
	/**
	 * The adapters are built before onCreate, so they receive this activity as their context while
	 * it is still being constructed.
	 */
	public OverviewActivity() {
		super();
		
		nursingAdapter = new NursingAdapter(this);
		sleepingAdapter = new SleepingAdapter(this);
		pumpingAdapter = new PumpingAdapter(this);
		allAdapter = new AllAdapter(this);
		eventAdapter = new EventAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These registrations are paired with the removals in onDestroy. Session listening is
		// instead tied to onResume and onPause, so mode switches are only followed while the
		// screen is visible.
		Settings2.getInstance().addListener(this);
		DatabaseRegistry.getInstance().getSqlDatabase().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		DatabaseRegistry.getInstance().getSqlDatabase().removeObserver(this);
		Settings2.getInstance().removeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Navigator.getInstance().addSessionListener(this);
		
		// showMode runs before attach, so it is the newly chosen adapter that takes the selection
		// listener and reloads its data.
		showMode(Navigator.getInstance().getSessionType());
		
		if (currentAdapter != null) {
			currentAdapter.attach();
		}
	}

	@Override
	protected void onPause() {
		Navigator.getInstance().removeSessionListener(this);
		
		// Detaching in onPause releases the selection listener while another screen is in front.
		if (currentAdapter != null) {
			currentAdapter.detach();
		}
		
		super.onPause();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.page_overview;
	}

	@Override
	public void onSessionChanged(SessionType mode) {
		if (currentAdapter != null) {
			currentAdapter.detach();	
		}
		
		showMode(mode);
		
		if (currentAdapter != null) {
			currentAdapter.attach();
		}
	}

	/**
	 * An unmatched mode leaves newAdapter null, which is then set on the list and disables both
	 * attach and detach.
	 */
	public void showMode(SessionType mode) {
		BaseOverviewAdapter newAdapter = null;
		if (mode == SessionType.Nursing) {
			newAdapter = nursingAdapter;
		} else if (mode == SessionType.Sleeping) {
			newAdapter = sleepingAdapter;
		} else if (mode == SessionType.Pumping) {
			newAdapter = pumpingAdapter;
		} else if (mode == SessionType.All) {
			newAdapter = allAdapter;
		} else if (mode == SessionType.Event) {
			newAdapter = eventAdapter;
		}
		// setAdapter is only called on a real change, so resuming in the same mode keeps the
		// list's current adapter. attach still reloads it.
		if (newAdapter != currentAdapter) {
			currentAdapter = newAdapter;
			ExpandableListView listView = (ExpandableListView) findViewById(R.id.OverviewListView);
			listView.setAdapter(newAdapter);
		}
	}

	@Override
	public void updateLayout() {
		if (currentAdapter != null) {
			currentAdapter.clearCache();
		}
	}
	
	@Override
	public void onSessionChanged(Change code) {
		if (currentAdapter != null) {
			currentAdapter.clearCache();	
		}
	}	
}
