/*
 * Shows a dialog that edits a weight in two fields, a major unit and a minor unit. onCreate splits
 * the incoming "Value" extra through MeasurementUnits and pre-fills both fields. It labels them kg
 * and g or lb and oz according to the metric setting, and opens the keyboard on the first field.
 * The OK button parses both fields, treating an empty one as 0, recombines them through
 * MeasurementUnits and returns the result as "Value" with Ok_Pressed. Cancel returns
 * Cancel_Pressed with no intent.
 */
package fensano.application.nursing.measurement;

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
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.Tally;

import java.text.ParseException;

public class ChangeWeightActivity extends BaseNursingActivity {
    /**
     * When the dialog ends with OK, the caller receives the combined weight under the same "Value"
     * key for requestCode.
     */
    public static void launch(BaseActivity basePage, double value, ActivityRequestCode requestCode) {
        Intent intent = new Intent(basePage, ChangeWeightActivity.class);
        intent.putExtra("Value", value);
        basePage.startActivityForRequest(intent, requestCode);
    }
    @Override
    public boolean isDialog() {
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_change_weight);
        Resources resources = getResources();
        Intent intent = getIntent();
        TextView labelView = (TextView) findViewById(R.id.LabelView);
        labelView.setText(resources.getString(R.string.label_weight));
        double value = intent.getDoubleExtra("Value", 0);
        // split the weight into its major unit (kg / lb) and minor unit (g / oz)
        Tally tally = MeasurementUnits.getInstance().splitWeight(value);
        EditText valueView1 = (EditText) findViewById(R.id.ValueView1);
        // A zero part leaves its field empty rather than showing 0. For example, a split with
        // count 3 and total 0 fills only the first field.
        if (tally.count != 0) {
            valueView1.setText(TextFormatter.getPlainFormat().format(tally.count));
        }
        EditText valueView2 = (EditText) findViewById(R.id.ValueView2);
        if (tally.total != 0.0) {
            valueView2.setText(TextFormatter.getPlainFormat().format(tally.total));
        }
        TextView labelValueView1 = (TextView) findViewById(R.id.LabelValueView1);
        // Both unit labels come from the same isWeightMetric check, so the fields show kg with g
        // or lb with oz, never a mixture.
        labelValueView1.setText((MeasurementUnits.getInstance().isWeightMetric()) ? resources.getString(R.string.label_weight_kg) : resources.getString(R.string.label_weight_lb));
        TextView labelValueView2 = (TextView) findViewById(R.id.LabelValueView2);
        labelValueView2.setText((MeasurementUnits.getInstance().isWeightMetric()) ? resources.getString(R.string.label_weight_g) : resources.getString(R.string.label_oz));
        View okButton = findViewById(R.id.Button_OK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are looked up again inside the listener because it runs later, after
                // the user has edited them.
                EditText valueView1 = (EditText) findViewById(R.id.ValueView1);
                EditText valueView2 = (EditText) findViewById(R.id.ValueView2);
                Intent intent = new Intent();
                String text1 = valueView1.getText().toString();
                String text2 = valueView2.getText().toString();
                double value1, value2;
                try {
                    // An empty field counts as 0, so filling only one of the two fields is
                    // accepted. For example, "2" with an empty second field combines 2 and 0.0.
                    value1 = (!text1.isEmpty()) ? TextFormatter.getPlainFormat().parse(text1).doubleValue() : 0.0;
                    value2 = (!text2.isEmpty()) ? TextFormatter.getPlainFormat().parse(text2).doubleValue() : 0.0;
                } catch (ParseException exc) {
                    if (text1.isEmpty() && text2.isEmpty()) {
                        return;
                    }
                    // On a parse failure the error is logged and the method returns, so the dialog
                    // stays open with no result set.
                    AppLogger.reportError("ChangeDecimalAttributeActivity", exc.getLocalizedMessage());
                    return;
                }
                intent.putExtra("Value", MeasurementUnits.getInstance().combineWeight(value1, value2));
                setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, intent);
                finish();
            }
        });
        View cancelButton = findViewById(R.id.Button_Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends no intent, so the caller gets Cancel_Pressed without a "Value"
                // extra.
                setResultCodeWithIntent(ActivityResultCode.Cancel_Pressed, null);
                finish();
            }
        });
        // The soft input mode asks for the keyboard when the window takes focus. showSoftInput
        // with SHOW_FORCED then opens it on the first field at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(valueView1, InputMethodManager.SHOW_FORCED);
        valueView1.requestFocus();
    }
}
