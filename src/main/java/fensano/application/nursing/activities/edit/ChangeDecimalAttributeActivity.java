package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import fensano.library.utilities.common.TextFormatter;

import java.text.ParseException;

/**
 * Dialog activity for editing one decimal value under a caption. Both start overloads put a label
 * and the current value into the intent and launch under the caller's request code, which lets the
 * caller tell which field came back. The first overload uses the label_amount string. onCreate
 * shows the label and value and opens the keyboard. OK runs saveValue, which returns Value with
 * Ok_Pressed, and Cancel returns Cancel_Pressed.
 */
public class ChangeDecimalAttributeActivity extends BaseNursingActivity
{

    /**
     * Uses the label_amount string as the caption.
     */
    public static void start(BaseActivity activity, double value, ActivityRequestCode requestCode)
    {
        Intent intent = new Intent(activity, ChangeDecimalAttributeActivity.class);
        intent.putExtra("Label", activity.getResources().getString(R.string.label_amount));
        intent.putExtra("Value", value);
        activity.startActivityForRequest(intent, requestCode);
    }

    public static void start(BaseActivity activity, String label, double value, ActivityRequestCode requestCode)
    {
        Intent intent = new Intent(activity, ChangeDecimalAttributeActivity.class);
        intent.putExtra("Label", label);
        intent.putExtra("Value", value);
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_change_decimal);

        findViewById(R.id.Button_OK).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveValue();
            }
        });
        findViewById(R.id.Button_Cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResultCodeWithIntent(ActivityResultCode.Cancel_Pressed, null);
                finish();
            }
        });
        Intent intent = getIntent();
        String label = intent.getStringExtra("Label");
        TextView textView = (TextView) findViewById(R.id.LabelView);
        textView.setText(label);

        // A missing Value extra reads as 0.
        double value = intent.getDoubleExtra("Value", 0);
        EditText valueView = ((EditText) findViewById(R.id.ValueView));
        // A value of zero leaves the field empty, so the user does not have to delete a "0".
        if (value != 0)
        {
            valueView.setText(TextFormatter.getPlainFormat().format(value));
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(valueView, InputMethodManager.SHOW_FORCED);
        valueView.requestFocus();
    }

    @Override
    public boolean isDialog()
    {
        return true;
    }

    /**
     * Parses the field with the same plain TextFormatter format used to display the value, so a
     * value shown by onCreate can be read back. On a ParseException it returns without setting a
     * result, which keeps the dialog open. Only non-empty input that fails is reported to
     * AppLogger; an empty field that fails is not.
     */
    protected void saveValue()
    {
        EditText valueView = (EditText) findViewById(R.id.ValueView);
        Intent intent = new Intent();
        double result = 0;
        String value = valueView.getText().toString();
        try
        {
            result = TextFormatter.getPlainFormat().parse(value).doubleValue();
        }
        catch (ParseException e)
        {
            if (value.isEmpty() == false)
                AppLogger.reportError("ChangeDecimalAttributeActivity", e.getLocalizedMessage());
            return;
        }
        // The parsed Number is stored as a double under Value.
        intent.putExtra("Value", result);
        setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, intent);
        finish();
    }
}
