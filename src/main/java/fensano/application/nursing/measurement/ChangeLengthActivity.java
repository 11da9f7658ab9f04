/*
 * Edits a single length value on top of the decimal attribute editor. launch passes a label and a
 * value as extras, and onCreate pre-fills the ValueView field. saveValue parses the field and
 * returns it as the "Value" extra with an Ok_Pressed result. Text that fails to parse leaves the
 * screen open with no result set.
 */
package fensano.application.nursing.measurement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.edit.ChangeDecimalAttributeActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.TextFormatter;

import java.text.ParseException;

public class ChangeLengthActivity extends ChangeDecimalAttributeActivity {
    /**
     * The "Value" key written here is the one onCreate reads back and the one saveValue writes
     * into the result intent.
     */
    public static void launch(BaseActivity basePage, String label, double value, ActivityRequestCode requestCode) {
        Intent intent = new Intent(basePage, ChangeLengthActivity.class);
        intent.putExtra("Label", label);
        intent.putExtra("Value", value);
        basePage.startActivityForRequest(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        double value = intent.getDoubleExtra("Value", 0);
        EditText valueView = (EditText) findViewById(R.id.ValueView);
        // A value of 0, which is also what a missing extra yields, leaves the field empty instead
        // of showing a zero.
        if (value != 0) {
            valueView.setText(TextFormatter.getPlainFormat().format(value));
        }
    }
    @Override
    public void saveValue() {
        EditText valueView = (EditText) findViewById(R.id.ValueView);
        Intent intent = new Intent();
        String text = valueView.getText().toString();
        double value;
        try {
            value = TextFormatter.getPlainFormat().parse(text).doubleValue();
        }
        catch (ParseException exc) {
            // An empty field also fails to parse but is not reported. In both cases the method
            // returns without setting a result or finishing.
            if (!text.isEmpty()) {
                AppLogger.reportError("ChangeLengthActivity", exc.getLocalizedMessage());
            }
            return;
        }
        intent.putExtra("Value", value);
        setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, intent);
        finish();
    }
}
