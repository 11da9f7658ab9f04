/*
 * Hosts a ColorPickerView as a dialog-style activity that lets the user edit a color and hand it
 * back to the caller. start packs the starting color and an integer reference into the intent, and
 * onCreate seeds the picker with that color. OK returns the picked color under "NewColor" with the
 * same reference, so the caller can tell which value it asked about. The view opens a numeric
 * editor for one red, green or blue channel through this activity, and onActivityResult splices
 * the returned number into the current color.
 */
package fensano.application.nursing.layout;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.library.utilities.BaseActivity;

public class ColorPickerDialog extends BaseActivity {

    public static void start(BaseActivity activity, int oldColor, int ref, ActivityRequestCode requestCode) {
        Intent intent = new Intent(activity, ColorPickerDialog.class);
        intent.putExtra("Color",oldColor);
        intent.putExtra("Ref",ref);
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_color_picker);

        int ref = getIntent().getIntExtra("Ref",-1);
        int oldColor = getIntent().getIntExtra("Color",0);

        ColorPickerView picker = (ColorPickerView) findViewById(R.id.ColorPickerView);
        picker.setActivity(this);
        picker.setOldColor(oldColor);

        // Cancel finishes without setting a result, so the caller receives no NewColor.
        findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.Button_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resultData = new Intent();
                resultData.putExtra("NewColor",picker.getColor());
                resultData.putExtra("Ref",ref);
                setResultCodeWithIntent(ActivityResultCode.Ok_Pressed,resultData);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data leaves the color as it was; the result code itself is not checked.
        if(data != null) {
            ColorPickerView picker = (ColorPickerView) findViewById(R.id.ColorPickerView);

            // The substrings treat the hex string as "#" followed by two digits each for red,
            // green and blue; for example "#336699" with a green value of 255 becomes "#33ff99".
            String hexColor = ThemeColors.getInstance().toHexString(picker.getColor());
            String hexValueInt = Integer.toHexString((int)data.getDoubleExtra("Value",0));
            // Pads single digits so each channel keeps two characters, for example 10.0 gives "a"
            // and then "0a".
            if(hexValueInt.length()<2) hexValueInt = "0" + hexValueInt;


            if(requestCode == (ActivityRequestCode.ChangeRed.ordinal()))
                hexColor = "#" + hexValueInt + hexColor.substring(3,7);

            if(requestCode == (ActivityRequestCode.ChangeGreen.ordinal()))
                hexColor = "#" + hexColor.substring(1,3) + hexValueInt + hexColor.substring(5,7);

            if(requestCode == (ActivityRequestCode.ChangeBlue.ordinal()))
                hexColor = "#" +hexColor.substring(1,5) + hexValueInt;

            picker.setColor(Color.parseColor(hexColor));


        }
    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
