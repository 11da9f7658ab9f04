/*
 * Shows an ItemOrderAdapter list for one profile and a button that opens EditEventTypeActivity in
 * add mode. The profile comes from the ProfileId extra, or the active profile when it is missing.
 * The adapter is refreshed once in setupLayout and again on every onResume, so types added or
 * edited on the type screen show up on return.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

public class EditEventsActivity extends NursingSubActivity {
	
	private ItemOrderAdapter adapter = null;

	public static void start(BaseActivity activity, ActivityRequestCode requestCode) {
		Intent startActivityIntent = new Intent(activity, EditEventsActivity.class);
		activity.startActivityForRequest(startActivityIntent, requestCode);
	}

	@Override
	protected void setupLayout(FrameLayout baseFrame, TextView headerTitle) {
		ThemeManager.getInstance().inflateLayout(R.layout.page_edit_events, baseFrame, true);
		
		// change title
		headerTitle.setText(R.string.label_edit);
		
		// show list of entries
		Navigator navigator = Navigator.getInstance();
		// start never puts ProfileId, so when launched through it the active profile is used.
		long profileId = getIntent().getLongExtra("ProfileId", navigator.getActiveProfileId());
		
		this.adapter = new ItemOrderAdapter(this, profileId);
		// Load the data before attaching the adapter, so the list is filled when it is first
		// drawn.
		this.adapter.refresh();
		ListView listView = (ListView) findViewById(R.id.MainView);
		listView.setAdapter(this.adapter);
		
		// set up button
		findViewById(R.id.Button_Add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Id -1 opens the type editor in add mode; no result is handled here, and onResume
				// refreshes the list instead.
				EditEventTypeActivity.start(-1, EditEventsActivity.this, ActivityRequestCode.Undefined);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including the first start, which means the list is
		// loaded twice at creation.
		this.adapter.refresh();
	}

}
