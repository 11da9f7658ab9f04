/*
 * Draws an HSV color editor: a hue and saturation wheel, a value strip beside it, three boxes
 * showing the red, green and blue components, and two discs comparing the original color with the
 * current one. Touches on the wheel set hue and saturation, and touches on the strip set value.
 * Both write to currentHsv, which onDraw renders from. onSizeChanged must run before drawing
 * because it sizes the wheel, builds its bitmap and places the strip. The channel boxes record
 * their bounds while drawn, and a finger lift inside one opens a numeric editor through the
 * activity given to setActivity.
 */
package fensano.application.nursing.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.edit.ChangeDecimalAttributeActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

public class ColorPickerView extends View {

    /**
     * Used only to start the channel editor; while null, lifts on the channel boxes do nothing.
     */
    private BaseActivity activity = null;

    private final int innerGap = ViewUtils.dpToPx(10);
    private final int edgeMargin = ViewUtils.dpToPx(20);

    private Bitmap hueBitmap;
    /**
     * Hue in degrees, then saturation and value in 0..1; starts as white.
     */
    private float[] currentHsv = {0,0,1};
    private float[] oldHsv = {0,0,1};
    private int radius = 0;
    private Paint stripPaint;
    private Paint strokePaint;
    private Paint labelPaint;
    private Paint huePaint;
    private Paint outlinePaint;

    int stripWidth = ViewUtils.dpToPx(40);
    private RectF valueRect;
    private RectF valueTouchRect;

    private int centerX = 0;
    private int centerY = 0;

    /**
     * -1 means no wheel touch yet; onDraw draws the wheel marker only when both are positive.
     */
    private int touchX = -1;
    private int touchY = -1;
    private int valueMarkerY = -1;


    private static int CHANNEL_RED = 0;
    private static int CHANNEL_GREEN = 1;
    private static int CHANNEL_BLUE = 2;

    /**
     * Filled by drawChannel on each draw and used as touch targets, so they stay null until the
     * first draw.
     */
    private RectF redRect;
    private RectF greenRect;
    private RectF blueRect;


    public ColorPickerView(Context context) {
        super(context);

        stripPaint = new Paint();
        strokePaint = new Paint();
        labelPaint = new Paint();
        huePaint = new Paint();
        initPaints();

        valueRect = null;
        valueTouchRect = null;
        redRect = null;
        blueRect = null;
        greenRect = null;
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stripPaint = new Paint();
        strokePaint = new Paint();
        labelPaint = new Paint();
        huePaint = new Paint();
        initPaints();
        valueRect = null;
        valueTouchRect = null;
        redRect = null;
        blueRect = null;
        greenRect = null;
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stripPaint = new Paint();
        strokePaint = new Paint();
        labelPaint = new Paint();
        huePaint = new Paint();
        initPaints();
        valueRect = null;
        valueTouchRect = null;
        redRect = null;
        blueRect = null;
        greenRect = null;
    }

    public void setActivity(BaseActivity activity){
        this.activity = activity;
    }

    private void initPaints() {
        stripPaint.setAntiAlias(true);
        huePaint.setAntiAlias(true);
        huePaint.setDither(true);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setARGB(128,0,0,0);


    }

    @Override
    protected void onDraw(Canvas canvas) {

        strokePaint.setStrokeWidth(ViewUtils.dpToPx(2));

        canvas.drawBitmap(hueBitmap, centerX - radius, centerY - radius, null);

        int colorAsInt =                 Color.HSVToColor(currentHsv);
        stripPaint.setColor(colorAsInt);
        float[] hueOnlyHsv = new float[]{currentHsv[0],currentHsv[1],1};
        // Runs from black at the top of the strip to the current hue and saturation at full value
        // at the bottom, matching onTouchEvent, where a lower touch gives a higher value.
        LinearGradient grad = new LinearGradient(0, edgeMargin, 0, edgeMargin + (2 * radius),new int[] { Color.BLACK, Color.HSVToColor(hueOnlyHsv) }, null, Shader.TileMode.CLAMP);
        stripPaint.setShader(grad);
        canvas.drawRect(valueRect, stripPaint);


        //rgb channel values

        int y = edgeMargin * 2  + edgeMargin + radius * 2;
        // The width is split into sevenths, with the boxes in columns 1, 3 and 5; for a width of
        // 700 each box is 100 pixels square at x 100, 300 and 500.
        int x = getWidth()/7;
        drawChannel(canvas, x, y, colorAsInt, x, CHANNEL_RED);
        drawChannel(canvas, x, y, colorAsInt, x*3, CHANNEL_GREEN);
        drawChannel(canvas, x, y, colorAsInt, x*5, CHANNEL_BLUE);


        //old and new color fields

        int rad = edgeMargin*2;
        // Moves below the channel boxes to the centre row of the two discs of radius rad: the old
        // color at the left edge and the current color near the wheel's right side, with an arrow
        // of three thick lines between them.
        y += edgeMargin*2 + edgeMargin*2 + rad;

        strokePaint.setColor(Color.HSVToColor(oldHsv));
        canvas.drawCircle(edgeMargin + rad, y, rad, strokePaint);


        strokePaint.setColor(Color.HSVToColor(currentHsv));
        canvas.drawCircle(edgeMargin*3 + radius * 2 - rad, y, rad, strokePaint);


        strokePaint.setColor(ViewUtils.resolveThemeAttribute(R.attr.TextColor_Primary, getContext()));
        strokePaint.setStrokeWidth(ViewUtils.dpToPx(10));
        canvas.drawLine(edgeMargin*2 + rad*2, y, radius * 2 - rad + ViewUtils.dpToPx(3.5), y, strokePaint);
        canvas.drawLine(edgeMargin*3 + rad*2, y - edgeMargin, radius * 2 - rad, y, strokePaint);
        canvas.drawLine(edgeMargin*3 + rad*2, y + edgeMargin, radius * 2 - rad, y, strokePaint);
        strokePaint.setStrokeWidth(ViewUtils.dpToPx(2));

        float radMark = 0.075f * radius;
        // The marker is a circle 7.5 % of the wheel radius wide, centred on the last wheel touch
        // and drawn with outlinePaint.
        if (touchX > 0 && touchY > 0) {
            int xFirst = (int) (touchX - radMark / 2.0f);
            int yFirst = (int) (touchY - radMark / 2.0f);
            strokePaint.setColor(ViewUtils.resolveThemeAttribute(R.attr.TextColor_Primary, getContext()));
            canvas.drawOval(new RectF(xFirst, yFirst, xFirst + radMark, yFirst + radMark), outlinePaint);
        }

        if(valueMarkerY > 0){
            // The line is the grey of the inverted value: white over the dark top of the strip and
            // black over its bright bottom, so it stays visible.
            strokePaint.setColor(Color.HSVToColor(new float[]{0, 0, 1 - currentHsv[2]}));
            canvas.drawLine(getWidth() - edgeMargin - stripWidth, valueMarkerY, getWidth() - (int)(edgeMargin/2.0), valueMarkerY, strokePaint);
            strokePaint.setColor(ViewUtils.resolveThemeAttribute(R.attr.TextColor_Primary, getContext()));
            canvas.drawCircle(getWidth() - (int)(edgeMargin/3.0) - radMark / 2.0f, valueMarkerY, radMark, strokePaint);
        }
    }

    private void drawChannel(Canvas canvas, int x, int y, int color, int offsetX, int channel){

        int padding = ViewUtils.dpToPx(2);
        // The rectangle is 2 dp larger on each side and is filled with the channel's own color as
        // a border. It is also stored as the touch target.
        RectF channelRect = new RectF(offsetX-padding, y-padding, offsetX + x + padding, y + x + padding);
        String label = "";
        int labelColor = Color.RED;

        if(channel == CHANNEL_RED) {
            label += Color.red(color);
            labelColor = Color.RED;
            redRect = channelRect;
        }
        if(channel == CHANNEL_GREEN) {
            label += Color.green(color);
            labelColor = Color.GREEN;
            greenRect = channelRect;
        }
        if(channel == CHANNEL_BLUE) {
            label += Color.blue(color);
            labelColor = Color.BLUE;
            blueRect = channelRect;
        }

        labelPaint.setTextSize(ViewUtils.dpToPx(14));
        labelPaint.setColor(labelColor);
        canvas.drawRoundRect(channelRect, ViewUtils.dpToPx(4), ViewUtils.dpToPx(4), labelPaint);

        labelPaint.setColor(this.getResources().getColor(R.color.Color_LightGray));
        canvas.drawRoundRect(new RectF(offsetX, y, offsetX + x, y + x), ViewUtils.dpToPx(4), ViewUtils.dpToPx(4), labelPaint);

        labelPaint.setColor(this.getResources().getColor(R.color.TextColor_Primary_Light));


        int labelWidth = TextFormatter.measureTextWidth(label,labelPaint);
        canvas.drawText(label,offsetX + x / 2 - labelWidth/2,y + x / 2 + labelPaint.getTextSize()/2,labelPaint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The wheel diameter fills the width left after both margins, the gap and the strip. With
        // edgeMargin 20, innerGap 10, stripWidth 40 and a width of 400 pixels, radius is 155, the
        // centre is (175, 175), and the strip spans x 340 to 380 beside the wheel's edge at 330.
        radius = (width - 2 * edgeMargin - innerGap - stripWidth) / 2;
        centerX = radius + edgeMargin;
        centerY = radius + edgeMargin;

        hueBitmap = createHueBitmap(radius * 2, radius * 2);

        float top, right, bottom;
        top = edgeMargin;
        right = getWidth() - edgeMargin;
        bottom = (radius * 2) + top;

        valueRect = new RectF(right - stripWidth, top, right, bottom);
        // Reaches past the top and right edges and starts left of the strip, overlapping the
        // wheel's rim (320 against 330 in that example); onTouchEvent tests the wheel first, so
        // the wheel wins there.
        valueTouchRect = new RectF(getWidth() - 2*edgeMargin - stripWidth, 0, getWidth() + 4*edgeMargin, radius * 2 + 2*edgeMargin);

        // Places the marker for a color set before the view had a size, when valueRect was still
        // null.
        updateValueMarker();

        invalidate();
    }

    private Bitmap createHueBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] colors = new int[13];
        float[] hsl = new float[3];
        hsl[0] = 0;
        hsl[1] = 1;
        hsl[2] = 1;
        for (int i = 0; i < colors.length; i++) {
            // Hues start at 180 degrees and step by 30; the last slot repeats the first so the
            // sweep closes without a seam.
            hsl[0] = ((i * 30) + 180) % 360;
            colors[i] = Color.HSVToColor(hsl);
        }
        colors[12] = colors[0];

        // The sweep starts at 3 o'clock and turns clockwise on screen. This matches onTouchEvent,
        // where atan2 plus 180 gives hue 180 at 3 o'clock and 270 at 6 o'clock.
        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
        // White fading to transparent at the rim is painted over the sweep, so saturation grows
        // from 0 at the centre to 1 at the edge, as onTouchEvent computes it.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        huePaint.setShader(composeShader);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, radius, huePaint);

        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();

        switch (action) {


            case MotionEvent.ACTION_MOVE:
            // Down and move fall through to the hit tests below, so dragging updates the color
            // continuously.
            case MotionEvent.ACTION_DOWN:
                break;


            case MotionEvent.ACTION_UP:

                if(activity != null) {

                    int curCol = Color.HSVToColor(currentHsv);


                    // This break leaves only the switch, so the hit tests below still run. The
                    // boxes lie below the wheel and the strip's touch area, so they match neither.
                    if(redRect != null && redRect.contains(currentX, currentY)) {
                        ChangeDecimalAttributeActivity.start(activity, getResources().getString(R.string.label_value), Color.red(curCol), ActivityRequestCode.ChangeRed);
                        break;
                    }
                    if(greenRect != null && greenRect.contains(currentX, currentY)) {
                        ChangeDecimalAttributeActivity.start(activity, getResources().getString(R.string.label_value), Color.green(curCol), ActivityRequestCode.ChangeGreen);
                        break;
                    }
                    if(blueRect != null && blueRect.contains(currentX, currentY)) {
                        ChangeDecimalAttributeActivity.start(activity, getResources().getString(R.string.label_value), Color.blue(curCol),ActivityRequestCode.ChangeBlue);
                    }

                }
                break;

            default:
                // Other actions go to the base class and skip the hit tests.
                return super.onTouchEvent(event);
        }

        int dX = currentX - centerX;
        int dY = currentY - centerY;
        double currentRadius = Math.sqrt(dX * dX + dY * dY);

        // Inside the wheel, the angle gives the hue and the distance from the centre divided by
        // the radius gives the saturation.
        if (currentRadius <= this.radius) {
            float angle = (float) (Math.toDegrees(Math.atan2(dY, dX)) + 180.0);

            currentHsv[0] = angle;
            currentHsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (currentRadius / this.radius)));

            touchX = currentX;
            touchY = currentY;
            invalidate();
        }
        else if (valueTouchRect.contains(currentX, currentY)) {

            // Value is the touch's fraction of the way down the strip: with a strip 310 high
            // starting at 20, a touch at y 175 gives 0.5, and touches beyond it are clamped to 0
            // or 1.
            valueMarkerY = (int) Math.min(Math.max(currentY, edgeMargin), edgeMargin + valueRect.height());

            double percentage = (double)(currentY - edgeMargin) / valueRect.height();

            currentHsv[2] = (float)Math.max(0.0, Math.min(1.0, percentage));

            invalidate();
        }

        return true;
    }

    public void setColor(int color){
        Color.colorToHSV(color,currentHsv);
        updateValueMarker();
    }

    public int getColor(){
        return Color.HSVToColor(currentHsv);
    }


    /**
     * Sets both the comparison color and the current color, so editing starts from the old color.
     */
    public void setOldColor(int oldColor){
        Color.colorToHSV(oldColor,oldHsv);
        Color.colorToHSV(oldColor,currentHsv);
        updateValueMarker();

    }

    private void updateValueMarker(){
        if(valueRect != null) {
            // The inverse of the strip touch mapping: value 0.5 on a strip 310 high gives y 20 +
            // 155 = 175.
            valueMarkerY = (int) (((double) currentHsv[2] * valueRect.height()) + edgeMargin);
            invalidate();
        }
    }

}
