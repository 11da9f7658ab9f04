/*
 * Shows twelve color swatches arranged in a circle and returns the one tapped. onCreate builds one
 * ImageView per index, colors it through colorForIndex and positions it by margins in a
 * RelativeLayout. Each click listener puts its own color in the result under "Color" with
 * Ok_Pressed and closes the dialog. start opens the dialog for a request code, and leaving without
 * a tap sets no result here.
 */
package fensano.application.nursing.layout;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ColorIconFactory;

public class ColorWheelDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_wheel);

        int colorCount = 12;
        RelativeLayout main = (RelativeLayout)findViewById(R.id.MainLayout);

        // Swatches lie on a circle of radius 120 dp around (130, 130) dp. These are the top-left
        // margins of 60 dp squares, so the swatch centres lie 30 dp further right and down.
        int minDim = ViewUtils.dpToPx(120);
        int xMiddle = ViewUtils.dpToPx(130);
        int yMiddle = ViewUtils.dpToPx(130);

        double angleStep = (2 * Math.PI) / (double)colorCount;

        for(int i = 0; i < colorCount; i++) {


            ImageView img = new ImageView(main.getContext());

            int color = colorForIndex(i);

            ColorIconFactory.setTextIcon(false,img,"",color);

            // Angles grow clockwise on screen because y points down: index 0 sits right of centre,
            // 3 below, 6 left and 9 above.
            int x = (int) (minDim * Math.cos(i * angleStep) + xMiddle);
            int y = (int) (minDim * Math.sin(i * angleStep) + yMiddle);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    // color is fixed per iteration, so each listener returns the color of its own
                    // swatch.
                    data.putExtra("Color", color);
                    setResultCodeWithIntent(ActivityResultCode.Ok_Pressed,data);
                    finish();
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(60),ViewUtils.dpToPx(60));
            params.leftMargin = x;
            params.topMargin = y;
            main.addView(img,params);
        }

    }

    /**
     * Index i maps to resource Color_Wheel_Color_((i + 6) mod 12), so index 0 on the right shows
     * color 6 and color 0 appears on the left at index 6. The default is never reached for the
     * twelve indices used in onCreate.
     */
    private int colorForIndex(int i){

        Resources res = this.getResources();

        switch (i) {
            case 0: return res.getColor(R.color.Color_Wheel_Color_6);
            case 1: return res.getColor(R.color.Color_Wheel_Color_7);
            case 2: return res.getColor(R.color.Color_Wheel_Color_8);
            case 3: return res.getColor(R.color.Color_Wheel_Color_9);
            case 4: return res.getColor(R.color.Color_Wheel_Color_10);
            case 5: return res.getColor(R.color.Color_Wheel_Color_11);
            case 6: return res.getColor(R.color.Color_Wheel_Color_0);
            case 7: return res.getColor(R.color.Color_Wheel_Color_1);
            case 8: return res.getColor(R.color.Color_Wheel_Color_2);
            case 9: return res.getColor(R.color.Color_Wheel_Color_3);
            case 10: return res.getColor(R.color.Color_Wheel_Color_4);
            case 11: return res.getColor(R.color.Color_Wheel_Color_5);
            default: return res.getColor(R.color.Color_Wheel_Color_1);
        }
    }

    public static void start(BaseActivity activity, ActivityRequestCode requestCode) {
        Intent intent = new Intent(activity.getApplicationContext(), ColorWheelDialog.class);
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
