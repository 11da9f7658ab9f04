/*
 * Dialog activity that asks for a numeric amount for one existing event entry, identified by the
 * id passed under "Id". Pressing OK parses the text, stores it with EventDatabase.updateValue and
 * closes the dialog. The keyboard is forced open on start so the amount can be typed at once.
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
import fensano.application.nursing.database.EventDatabase;
import fensano.library.utilities.BaseActivity;

public class EventAmountDialog extends BaseNursingActivity {
	/**
	 * Stays -1 when the launching intent carries no "Id" extra.
	 */
	private long entryId = -1;

	public static void startForResult(BaseActivity host,
			ActivityRequestCode request, long entryId) {
		Intent intent = new Intent(host, EventAmountDialog.class);
		intent.putExtra("Id", entryId);
		host.startActivityForRequest(intent, request);
	}

	public static void launch(Context context, long entryId) {
		Intent intent = new Intent(context, EventAmountDialog.class);
		// Android needs a new task to start an activity from a context that is not an activity,
		// which is how this entry point can be called.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Id", entryId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_add_event);

		entryId = getIntent().getLongExtra("Id", -1);
		final EditText amountView = (EditText) findViewById(R.id.Amount);
		findViewById(R.id.Button_OK).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = amountView.getText().toString();
						// Empty input stores 0. Text that Double.parseDouble cannot read keeps the dialog
						// open.
						double value = 0;
						if (text.isEmpty() == false) {
							try {
								value = Double.parseDouble(text);
							} catch (NumberFormatException e) {
								return;
							}
						}

						// The value is written against the id taken from the intent; no result is
						// handed back to the caller before finish.
						EventDatabase.getInstance().updateValue(entryId, value);

						finish();
					}
				});

		// Asks for the keyboard both through the window's input mode and directly, then gives the
		// amount field focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(amountView, InputMethodManager.SHOW_FORCED);
		amountView.requestFocus();
	}

	@Override
	public boolean isDialog() {
		return true;
	}
}
