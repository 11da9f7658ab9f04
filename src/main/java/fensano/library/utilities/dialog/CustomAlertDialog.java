package fensano.library.utilities.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ButtonBackgrounds;

/**
 * Dialog-themed activity with a title, a message and the buttons OK, No and Yes as asked for. The
 * caller gets the answer in onActivityResult under its request code: OK gives Ok_Pressed, Yes
 * Positive_Pressed, No Negative_Pressed, and back or a touch outside Cancel_Pressed.
 * The dialog is built only when the intent carries a title and a message, so subclasses that
 * open a child dialog themselves start with an empty window.
 */
public class CustomAlertDialog extends BaseActivity {

	public static void show(BaseActivity parent, int titleId, int messageId, ActivityRequestCode requestCode,
			boolean showOk, boolean showNo, boolean showYes) {
		show(parent, parent.getString(titleId), parent.getString(messageId), requestCode, showOk, showNo, showYes);
	}

	public static void show(BaseActivity parent, int titleId, String message, ActivityRequestCode requestCode,
			boolean showOk, boolean showNo, boolean showYes) {
		show(parent, parent.getString(titleId), message, requestCode, showOk, showNo, showYes);
	}

	public static void show(BaseActivity parent, String title, String message, ActivityRequestCode requestCode,
			boolean showOk, boolean showNo, boolean showYes) {
		Intent intent = new Intent(parent, CustomAlertDialog.class);
		intent.putExtra("Title", title);
		intent.putExtra("Message", message);
		intent.putExtra("ShowOk", showOk);
		intent.putExtra("ShowNo", showNo);
		intent.putExtra("ShowYes", showYes);
		parent.startActivityForRequest(intent, requestCode);
	}

	public static void showErrorResourceDialog(BaseActivity parent, int messageId) {
		show(parent, R.string.label_error, messageId, ActivityRequestCode.Undefined, true, false, false);
	}

	public static void showErrorDialog(BaseActivity parent, String message) {
		show(parent, R.string.label_error, message, ActivityRequestCode.Undefined, true, false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (!intent.hasExtra("Title") || !intent.hasExtra("Message")) {
			return;
		}
		setContentView(R.layout.dialog_custom_alert);
		((TextView) findViewById(R.id.AlertTitle)).setText(intent.getStringExtra("Title"));
		((TextView) findViewById(R.id.LableQuestion)).setText(intent.getStringExtra("Message"));
		bindButton(R.id.Button_OK, intent.getBooleanExtra("ShowOk", false), ActivityResultCode.Ok_Pressed);
		bindButton(R.id.Button_Negative, intent.getBooleanExtra("ShowNo", false), ActivityResultCode.Negative_Pressed);
		bindButton(R.id.Button_Positive, intent.getBooleanExtra("ShowYes", false), ActivityResultCode.Positive_Pressed);
	}

	private void bindButton(int buttonId, boolean shown, final ActivityResultCode resultCode) {
		View button = findViewById(buttonId);
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		ButtonBackgrounds.setDefaultButtonBackground(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResultCode(resultCode);
				finish();
			}
		});
	}

	@Override
	public boolean isDialog() {
		return true;
	}
}
