/*
 * Builds a grid of plus and minus buttons around editable fields for day, month, year, hour,
 * minute and second, all backed by one Calendar that every control reads and writes. The buttons
 * pass touch events to handleTouch, which starts or stops a RefreshThread made with this picker
 * and the pressed view. stepField adds a view's tagged step to its tagged Calendar field and
 * redraws every field. Typed numbers are clamped into the Calendar as they change, and a field
 * switches to plain digits on touch and back to its display format when it loses focus. Callers
 * read or replace the value through getTimeInMillis and setTimeInMillis.
 */
package fensano.application.nursing.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePicker {

    /**
     * Display patterns for each field. The month uses "MMM", so its field shows a month name
     * rather than a number until it is touched. These formatters are static and shared by all
     * pickers.
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
    private static SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    private Context context = null;
    private Resources resources = null;
    private View view = null;
    /**
     * The one source of the picked value: every field's text is formatted from it, and every edit
     * or step writes to it.
     */
    private Calendar calendar = null;
    private ViewGroup dayGroup = null;
    private ViewGroup monthGroup = null;
    private ViewGroup yearGroup = null;
    private ViewGroup hourGroup = null;
    private ViewGroup minuteGroup = null;
    private ViewGroup secondGroup = null;
    /**
     * Repeat helper for the plus or minus button being held; null while no button is held.
     */
    private RefreshThread repeater = null;
    /**
     * Holds this same instance so the anonymous touch listeners can pass the picker to
     * RefreshThread.
     */
    private DateTimePicker self = null;

	/**
	 * Both rows are always built and tagged. showTime and showDate only set groups to GONE, so
	 * hidden fields still exist and refreshFields can still update them.
	 */
	public DateTimePicker(Date time, Context context, Resources resources, boolean showTime, boolean showDate) {

        this.context = context;
        this.resources = resources;
        this.self = this;
		calendar = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone and locale, so the fields show local
		// time for the given instant.
		calendar.setTime(time);

        // main stack arranges items in a vertical column
        LinearLayout mainStack = new LinearLayout(context);
        mainStack.setBackgroundResource(R.color.Background_Transparent);
        mainStack.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainStack.setOrientation(LinearLayout.VERTICAL);



        // date row with day, month and years in horizontal row
        LinearLayout dateStack = new LinearLayout(context);
        dateStack.setBackgroundResource(R.color.Background_Transparent);
        LinearLayout.LayoutParams dateStackParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateStackParams.setMargins(0, 0, 0, 10);
        dateStack.setLayoutParams(dateStackParams);
        dateStack.setOrientation(LinearLayout.HORIZONTAL);



        // Sizes are given in dp and converted to pixels. The value text is seeded from the
        // calendar right after createField, because createField only wires up behaviour.
        dayGroup = createField(dateStack, ViewUtils.dpToPx(72), ViewUtils.dpToPx(42), Calendar.DAY_OF_MONTH);
        ((TextView)dayGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(dayFormat.format(calendar.getTime()));
        dateStack.addView(dayGroup);

        monthGroup = createField(dateStack, ViewUtils.dpToPx(108), ViewUtils.dpToPx(42), Calendar.MONTH);
        ((TextView)monthGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(monthFormat.format(calendar.getTime()));
        dateStack.addView(monthGroup);

        yearGroup = createField(dateStack, ViewUtils.dpToPx(96), ViewUtils.dpToPx(42), Calendar.YEAR);
        ((TextView)yearGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(yearFormat.format(calendar.getTime()));
        dateStack.addView(yearGroup);

        mainStack.addView(dateStack);
        

        // time row with hour, minute and seconds in a horizontal row
        LinearLayout timeStack = new LinearLayout(context);
        LinearLayout.LayoutParams timeStackParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeStackParams.setMargins(0, 10, 0, 0);
        timeStack.setLayoutParams(timeStackParams);
        timeStack.setOrientation(LinearLayout.HORIZONTAL);
        timeStack.setBackgroundResource(R.color.Background_Transparent);

        // The hour text comes from DateHelper.formatHour rather than a local pattern. The field is
        // still tagged HOUR_OF_DAY, so typed and stepped hours use its 0 to 23 range.
        hourGroup = createField(timeStack, ViewUtils.dpToPx(92), ViewUtils.dpToPx(42), Calendar.HOUR_OF_DAY);
        ((TextView)hourGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(DateHelper.getInstance().formatHour(calendar.getTime()));
        timeStack.addView(hourGroup);
        
        
        minuteGroup = createField(timeStack, ViewUtils.dpToPx(92), ViewUtils.dpToPx(42), Calendar.MINUTE);
        ((TextView)minuteGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(minuteFormat.format(calendar.getTime()));
        timeStack.addView(minuteGroup);
        
        
        secondGroup = createField(timeStack, ViewUtils.dpToPx(92), ViewUtils.dpToPx(42), Calendar.SECOND);
        ((TextView)secondGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(secondFormat.format(calendar.getTime()));
        timeStack.addView(secondGroup);

        mainStack.addView(timeStack);

        // getView returns this vertical stack, with the date row above the time row.
        view = mainStack;

        if(!showTime) {

            hourGroup.setVisibility(View.GONE);
            minuteGroup.setVisibility(View.GONE);
            secondGroup.setVisibility(View.GONE);
        }

        if(!showDate) {
            dayGroup.setVisibility(View.GONE);
            monthGroup.setVisibility(View.GONE);
            yearGroup.setVisibility(View.GONE);
            secondGroup.setVisibility(View.GONE);
        }
	}

	public View getView() {
		return view;
	}

    /**
     * Inflates one group of plus button, field and minus button. All three views store the
     * Calendar field constant under FieldKey, and the buttons also carry a step of +1 or -1 under
     * ValueKey, which stepField reads back. The group is returned unattached, and the caller adds
     * it.
     */
    private LinearLayout createField(ViewGroup container, int w, int h, int type) {

        LinearLayout group = (LinearLayout) ThemeManager.getInstance().inflateLayout(R.layout.part_date_time_picker, container, false);

        TextView plusButton = group.findViewById(R.id.DateTimePicker_PlusButton);
        applyIcon(plusButton, R.drawable.ic_action_new_light, w, h);
        plusButton.setTag(R.id.DateTimePicker_FieldKey, type);
        plusButton.setTag(R.id.DateTimePicker_ValueKey, +1);
        // Returning true consumes the whole gesture, so the button keeps getting the UP and CANCEL
        // events that end the repeat.
        plusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event, v);
                return true;
            }
        });


        EditText field = group.findViewById(R.id.DateTimePicker_ValueField);
        configureEditField(field, resources, w, h);
        field.setTag(R.id.DateTimePicker_FieldKey, type);

        TextView minusButton = group.findViewById(R.id.DateTimePicker_MinusButton);
        applyIcon(minusButton, R.drawable.ic_action_minus_light, w, h);
        minusButton.setTag(R.id.DateTimePicker_FieldKey, type);
        minusButton.setTag(R.id.DateTimePicker_ValueKey, -1);
        minusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event, v);
				return true;
            }
        });
        return group;
    }

    /**
     * On ACTION_DOWN any earlier repeater is stopped before a new one is made, so the field
     * references only one at a time. UP or CANCEL stops it and clears the field, and other actions
     * do nothing. The pressed state is set by hand because the listener consumes the events the
     * view would use for it.
     */
    private void handleTouch(MotionEvent event, View v){
        final TextView btn = (TextView) v;
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if(repeater  != null) {
                    repeater.requestStop();
                }

                repeater = new RefreshThread(self, v);
                btn.setPressed(true);

            } else if(repeater != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                repeater.requestStop();
                repeater = null;
                btn.setPressed(false);
            }
        } catch (InterruptedException e) {
            AppLogger.reportError("DateTimePicker", e.getStackTrace().toString());
        }
    }

    /**
     * Makes the field numeric and attaches three listeners. Text changes write into the calendar,
     * a touch swaps in the numeric value, and losing focus restores the formatted display.
     */
    private View configureEditField(final EditText field, Resources resources, int w, int h) {

        // numeric input
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The Calendar field constant comes from the FieldKey tag that createField sets
                // right after this method returns.
                final int type = (Integer) field.getTag(R.id.DateTimePicker_FieldKey);

                try {
                    // Text that is not a whole number throws here and the catch ignores it. This
                    // covers an empty field and the month names that refreshFields writes, so
                    // neither changes the calendar.
                    int in = Integer.parseInt(field.getText().toString());
                    // Users type months 1 to 12, but Calendar.MONTH counts from 0, so 3 becomes 2,
                    // which is March.
                    if (type == Calendar.MONTH)
                        in -= 1;

                    // The limits come from the calendar's current state. Typing 31 as the day
                    // while the month is April gives a maximum of 30, so 30 is stored.
                    int clamped = Math.min(Math.max(in, calendar.getActualMinimum(type)), calendar.getActualMaximum(type));
                    calendar.set(type, clamped);

                    // see if adjustment is needed
                    if (clamped != in) {
                        // When the value had to be clamped, the text is rewritten to the stored
                        // value, with the month shifted back to 1 to 12. For example, typed 13
                        // becomes 12 internally, clamps to 11 and shows "12". The setText
                        // re-enters this watcher once, but the value then fits, so the loop ends.
                        if (type == Calendar.MONTH)
                            clamped += 1;
                        field.setText("" + clamped);
                    }
                } catch (Exception ex) {
                    ;
                }
            }
        });
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                final int type = (Integer) v.getTag(R.id.DateTimePicker_FieldKey);
                final EditText field = (EditText) v;
                // On touch the numeric value replaces the formatted text, e.g. a month shown by
                // name becomes "4" for April (MONTH 3 plus 1).
                int value = calendar.get(type);
                if (type == Calendar.MONTH)
                    value += 1;
                field.setText("" + value);

                // Returning false lets the EditText still handle the touch, so it gains focus and
                // places the cursor.
                return false;
            }
        });
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                final int type = (Integer) v.getTag(R.id.DateTimePicker_FieldKey);
                // On focus loss only this field is reformatted from the calendar, which restores
                // the month name or zero padding such as "07".
                if (!hasFocus)
                    refreshFields(type);
            }
        });

        // default text color for our theme applied
        field.setTextColor(ViewUtils.resolveThemeAttribute(R.attr.TextColor_Primary, field.getContext()));

        // apply theme background
        ButtonBackgrounds.setDefaultButtonBackground(field, false);
        return field;
    }

    private void applyIcon(TextView view, int resourceId, int w, int h){
        // The icon is drawn square, h minus 8 pixels on each side, and centred vertically. With h
        // of 8 or less no icon is set.
        int scaleVal = h-8;
        if(scaleVal > 0) {
            BitmapDrawable icon = new BitmapDrawable(this.resources, Bitmap.createScaledBitmap(BitmapFactory.decodeResource(this.resources, resourceId), scaleVal, scaleVal, true));
            icon.setGravity(Gravity.CENTER_VERTICAL);
            ButtonBackgrounds.setButtonBackgroundDrawable(view, icon);
        }
    }

    /**
     * -1 acts as a wildcard that selects all six fields, since no Calendar field constant is
     * negative. Any other value refreshes only the matching field. Each field is formatted from
     * the whole calendar time, so a refresh also shows values carried over from other fields.
     */
    private void refreshFields(final int type) {

        if (type == -1 || type == Calendar.DAY_OF_MONTH)
            ((TextView)dayGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(dayFormat.format(calendar.getTime()));

        if (type == -1 || type == Calendar.MONTH)
            ((TextView)monthGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(monthFormat.format(calendar.getTime()));

        if (type == -1 || type == Calendar.YEAR)
            ((TextView)yearGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(yearFormat.format(calendar.getTime()));

        if (type == -1 || type == Calendar.HOUR_OF_DAY)
            ((TextView)hourGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(DateHelper.getInstance().formatHour(calendar.getTime()));

        if (type == -1 || type == Calendar.MINUTE)
            ((TextView)minuteGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(minuteFormat.format(calendar.getTime()));

        if (type == -1 || type == Calendar.SECOND)
            ((TextView)secondGroup.findViewById(R.id.DateTimePicker_ValueField)).setText(secondFormat.format(calendar.getTime()));
    }

    private void refreshAll() {
        refreshFields(-1);
    }


    public long getTimeInMillis() {
		return calendar.getTime().getTime();
	}

    /**
     * Called with a tagged plus or minus button: it adds the button's step to its field with
     * Calendar.add, which carries into larger fields. For example, adding a day to 31 January
     * gives 1 February. All fields are then refreshed, since one step can change several of them.
     */
    public void stepField(View v) {
        calendar.add((Integer) v.getTag(R.id.DateTimePicker_FieldKey),
                (Integer) v.getTag(R.id.DateTimePicker_ValueKey));
        refreshAll();
    }

    /**
     * Replaces the whole instant and reformats all six fields.
     */
    public void setTimeInMillis(long time) {
		calendar.setTime(new Date(time));
		refreshAll();
	}
}
