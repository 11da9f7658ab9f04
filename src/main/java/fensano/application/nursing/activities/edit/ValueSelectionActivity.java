/*
 * A dialog that shows one list of options chosen by the integer "Type" extra and returns the
 * user's choice in a "Value" extra with Ok_Pressed. Type 0 lists the event types for the active
 * profile and returns the chosen item's id. Types 1 to 7 list fixed labels and return the tapped
 * position. Any other type leaves the list without an adapter, and tapping cannot return a result.
 * The caller decides what Value means based on the type it asked for.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.EntryType;
import fensano.library.utilities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that allows the user to select a single value from a list of options.
 */
public class ValueSelectionActivity extends BaseNursingActivity {

	/**
	 * The request code comes back with the result so the caller can tell which selection finished.
	 */
	public static void start(final BaseActivity activity, final int type, final ActivityRequestCode requestCode) {
		final Intent launchIntent= new Intent(activity, ValueSelectionActivity.class);

		launchIntent.putExtra("Type", type);

		activity.startActivityForRequest(launchIntent, requestCode);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.value_selection);
		final ListView list= (ListView) findViewById(R.id.ListView);

		// A missing extra defaults to 0, the event-type list.
		final int type= getIntent().getIntExtra("Type", 0);

		if (type == 0) {
			final List<Baby> values= EventDatabase.getInstance().getEventTypes(Navigator.getInstance()
				.getActiveProfileId());

			// ArrayAdapter shows each item through its toString text.
			final ArrayAdapter<Baby> adapter= new ArrayAdapter<Baby>(list.getContext(), R.layout.listitem_text, values);
			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
					final Baby item= adapter.getItem(position);

					final Intent returnIntent= new Intent();
					// Returns the item's id, not its list position as the other types do.
					returnIntent.putExtra("Value", item.getId());

					setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, returnIntent);
					finish();
				}
			});
		} else if (type == 1) {
			populate(list, getResources().getString(R.string.label_event_type_0), getResources().getString(
				R.string.label_event_type_1));
		} else if (type == 2) {
			populate(list, getResources().getString(R.string.label_volume_metric), getResources().getString(
				R.string.label_volume_imperial));
		} else if (type == 4) {
			populate(list, getResources().getString(R.string.label_weight_metric), getResources().getString(
				R.string.label_weight_imperial));
		} else if (type == 3) {
			populate(list, getResources().getString(R.string.label_length_metric), getResources().getString(
				R.string.label_length_imperial));
		} else if (type == 5) {
			// Three options, returned as positions 0 to 2.
			populate(list, getResources().getString(R.string.label_notification_status_lockscreen), getResources()
				.getString(R.string.label_notification_status), getResources().getString(R.string.label_options_never));
		} else if (type == 6) {
			populate(list, EntryType.Category.getLabel(EntryType.Category.FoodNursing), EntryType.Category.getLabel(EntryType.Category.Nursing),
				EntryType.Category.getLabel(EntryType.Category.Food));
		} else if (type == 7) {
			// Four options: 0 food, 1 mother milk, 2 formula, 3 water.
			populate(list, getResources().getString(R.string.label_food),
				getResources().getString(R.string.label_mothermilk),
				getResources().getString(R.string.label_formula), getResources().getString(R.string.label_water));
		}
	}

	/**
	 * The argument order sets the returned values, so reordering the arguments changes what every
	 * stored selection means.
	 */
	private void populate(final ListView list, final String... items) {
		final List<String> values= new ArrayList<String>();

		for (final String string : items) {
			values.add(string);
		}

		final ArrayAdapter<String> adapter=
			new ArrayAdapter<String>(list.getContext(), R.layout.listitem_text, values);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final Intent returnIntent= new Intent();
				// Example: tapping the second row of type 2 returns 1.
				returnIntent.putExtra("Value", position);

				setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, returnIntent);
				finish();
			}
		});
	}

	/**
	 * Reports this activity as a dialog.
	 */
	@Override
	public boolean isDialog() {
		return true;
	}
}
