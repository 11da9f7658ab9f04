/*
 * Dialog-style activity that collects an address and hands it back to its caller. startForResult
 * launches it through the caller's startActivityForRequest with the given request code. Pressing
 * StartSync reads the UserNameText field, returns it under the extra "Mail" with RESULT_OK and
 * closes the dialog.
 */
package fensano.application.nursing.sync;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.library.utilities.BaseActivity;

public class ShareDataDialog extends BaseNursingActivity {

    public static void startForResult(final BaseActivity activity, ActivityRequestCode ActivityRequestCode) {
        Intent intent = new Intent(activity, ShareDataDialog.class);
        activity.startActivityForRequest(intent, ActivityRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_data);

        findViewById(R.id.StartSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed on as typed, including an empty string; no format check is
                // made here.
                String mail = ((EditText) findViewById(R.id.UserNameText)).getText().toString();
                Intent data = new Intent();
                data.putExtra("Mail", mail);
                // The caller receives the address in its result handler for the request code given
                // to startForResult.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
