/*
 * Dialog activity shown when pumping stops. Opening it stops the pumping session of the given kind
 * and profile, which yields the ids of the left and right records. Sides whose id is negative are
 * hidden, and the first visible field gets focus. OK writes each visible side's normalized amount,
 * notifies PumpingEntryChanged observers and closes.
 */
package fensano.application.nursing.dayactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener.Change;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.MeasurementUnits;

import java.util.List;

public class PumpingAmountDialog extends BaseNursingActivity {
	public static void startForResult(BaseActivity host, EntryKind type,
			long babyId, ActivityRequestCode request) {
		Intent intent = new Intent(host, PumpingAmountDialog.class);
		intent.putExtra("EntryType", type.getCode());
		intent.putExtra("ProfileId", babyId);
		host.startActivityForRequest(intent, request);
	}

	public static void launch(Context context, EntryKind type, long babyId) {
		Intent intent = new Intent(context, PumpingAmountDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EntryType", type.getCode());
		intent.putExtra("ProfileId", babyId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_add_pumping);

		// Missing extras fall back to the Undefined kind and profile -1.
		EntryKind type = EntryKind.fromCode(getIntent().getIntExtra(
				"EntryType", EntryKind.Undefined.getCode()));
		long babyId = getIntent().getLongExtra("ProfileId", -1);
		// Stopping happens as soon as the dialog is created; the store is expected to return
		// exactly [leftId, rightId].
		List<Long> items = PumpingDatabase.getInstance().stopPumping(type,
				babyId);

		// A null result or a list of any other length closes the dialog at once, without showing
		// input.
		if (items == null || items.size() != 2)
			finish();
		else {
			final long leftId = items.get(0);
			final long rightId = items.get(1);

			View firstView = findViewById(R.id.LeftView);
			View secondView = findViewById(R.id.RightView);
			// Example: ids [5, -1] hide the right view and focus the left field; ids [-1, 7] hide
			// the left view and focus the right field.
			if (rightId < 0)
				secondView.setVisibility(View.GONE);

			// focus the left field when it is shown, otherwise the right one
			if (leftId < 0)
				firstView.setVisibility(View.GONE);
			else
				secondView = firstView;

			findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a side with a real record is read and written; a hidden side's field is
					// never touched.
					if (leftId > -1) {
						EditText amountView = (EditText) findViewById(R.id.AmountLeft);
						String text = amountView.getText().toString();
						// Empty input stores 0 without normalization, as does input that is not a
						// complete number. Other input is passed through normalizeVolume before storing.
						double value = 0;
						if (text.isEmpty() == false)
							try {
								value = MeasurementUnits.getInstance().normalizeVolume(
										Double.parseDouble(text));
							} catch (NumberFormatException e) {
								value = 0;
							}

						PumpingDatabase.getInstance().updateAmount(leftId, value);
					}

					if (rightId > -1) {
						EditText amountView = (EditText) findViewById(R.id.AmountRight);
						String text = amountView.getText().toString();
						// The right side follows the same parsing and normalization rules as the
						// left.
						double value = 0;
						if (text.isEmpty() == false)
							try {
								value = MeasurementUnits.getInstance().normalizeVolume(
										Double.parseDouble(text));
							} catch (NumberFormatException e) {
								value = 0;
							}

						PumpingDatabase.getInstance().updateAmount(rightId, value);
					}

					// Observers are notified once, after both amounts are written, so they refresh
					// only after both sides are stored.
					settings.notifyObservers(Change.PumpingEntryChanged);
					finish();
				}
			});

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(
			        Context.INPUT_METHOD_SERVICE);
			// Focus goes to whichever view the visibility step above picked.
			imm.showSoftInput(secondView, InputMethodManager.SHOW_FORCED);
			secondView.requestFocus();
		}
	}

	@Override
	public boolean isDialog() {
		return true;
	}
}
