/*
 * Dialog-style activity for editing a duration given in whole minutes. The start value arrives in
 * the Minutes extra and is split into hour and minute fields; OK joins the fields back into
 * minutes and returns them as Ok_Pressed, while Cancel returns Cancel_Pressed with no data. The
 * keyboard is shown with focus on the hour field.
 */
package fensano.application.nursing.navigation.options;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.library.utilities.BaseActivity;

public class ChangeDurationActivity extends BaseNursingActivity {
    public static void start(BaseActivity parentActivity, int time, ActivityRequestCode requestCode) {
        Intent intent = new Intent(parentActivity, ChangeDurationActivity.class);
        intent.putExtra("Minutes", time);
        parentActivity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_change_duration);
        Resources resources = getResources();
        Intent intent = getIntent();

        ((TextView) findViewById(R.id.LabelView)).setText(resources.getString(R.string.label_options_interval));

        int minutes = intent.getIntExtra("Minutes", 0);
        // Integer division splits the total, so 135 minutes becomes 2 hours and 15 minutes; a
        // missing extra defaults to 0.
        int hours = (minutes / 60);
        minutes -= (hours * 60);

        EditText hourView = findViewById(R.id.ValueView1);
        // Zero parts are shown as empty fields rather than "0", so 45 minutes leaves the hour
        // field blank.
        if (hours > 0) {
            hourView.setText("" + hours);
        } else { hourView.setText(""); }

        EditText minView = findViewById(R.id.ValueView2);
        if (minutes > 0) {
            minView.setText("" + minutes);
        } else { minView.setText(""); }

        ((TextView) findViewById(R.id.LabelValueView1)).setText(resources.getString(R.string.label_options_hour));
        ((TextView) findViewById(R.id.LabelValueView2)).setText(resources.getString(R.string.label_options_min));

        findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are looked up again here instead of using the ones from onCreate; an
                // empty field counts as 0.
                EditText hourView = findViewById(R.id.ValueView1);
                EditText minView = findViewById(R.id.ValueView2);
                Intent resultIntent = new Intent();

                String hourString = hourView.getText().toString();
                // Integer.parseInt throws NumberFormatException for any text that is not a valid
                // int.
                int hours = (hourString.isEmpty()) ? 0 : Integer.parseInt(hourString);
                String minutesString = minView.getText().toString();
                int minutes = (minutesString.isEmpty()) ? 0 : Integer.parseInt(minutesString);
                // The parts are joined back into minutes, so 2 and 15 give 135; minute values of
                // 60 or more are kept as they are, so 1 and 90 give 150.
                int value = hours * 60 + minutes;

                resultIntent.putExtra("Minutes", value);
                setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, resultIntent);
                finish();
            }
        });
        findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultCodeWithIntent(ActivityResultCode.Cancel_Pressed, null);
                finish();
            }
        });

        // The window asks for the keyboard to be visible, and SHOW_FORCED shows it even without a
        // touch.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hourView, InputMethodManager.SHOW_FORCED);
        hourView.requestFocus();
    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
