/*
 * Draws a child's growth chart on an Android View. The chart has five percentile curves from a
 * PercentileTable, the child's recorded values as one connected line and a marker at the child's
 * current age, all over a grid of one to five years. Subclasses supply the table, the value taken
 * from each entry, the unit conversion, the lowest y value and the y label. loadChild fetches the
 * profile and builds the table, and recalculateMeasurements turns the stored entries into a map
 * keyed by age in days. While optionsReady is false, which it is at first and again after
 * detaching, onDraw only calls updateOptions and waits for the redraw that call requests. The
 * ProgressbarDialog constructor selects a second mode with fixed density, a white background,
 * padding and progress reports; in that mode no profile is loaded automatically.
 */
package fensano.application.nursing.measurement.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.measurement.standards.PercentileTable;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.library.utilities.common.AgeInterval;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.PeriodFormatter;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MeasurementGraphView extends View {

    /**
     * Years shown on the x axis; setNumberYears keeps it between 1 and 5, and loadChild sets it
     * from the child's age.
     */
    private int numberYears = 3;
    /**
     * Visible span in days: 3 × 12 × 30.4375 = 1095.75, truncated to 1095, the same as 365.25 × 3
     * in setNumberYears. It is also the number of day indices read from each percentile map.
     */
    private int daysSpan = (int) (numberYears * 12 * 30.4375);
    
    private int backgroundColor;
    /**
     * These initializers run while density is still 0, so both start at 0 until initialize() sets
     * them to 2 dp and 1 dp.
     */
    private int thickStroke = dpToPx(3);
    private int thinStroke = dpToPx(1);
    
    /**
     * The y range in display units; both stay -1 until updateOptions sets minValue and onDraw
     * derives maxValue from the 97th percentile.
     */
    private int maxValue = -1;
    private int minValue = -1;
    
    /**
     * The child's current age from loadChild, as whole months plus leftover days; onDraw turns it
     * into a day offset.
     */
    private int ageMonths = 0;
    private int ageDays = 0;

	private float density = 0.0f;

	/**
	 * Each instance sets this field in initialize() from its own density.
	 */
	private int unitPx = 1;

	/**
	 * Every drawing step shares paint and sets its own color, size and stroke; gridPaint draws the
	 * dashed unlabelled lines.
	 */
	private Paint paint = new Paint();
    private Paint gridPaint = new Paint();

    private PercentileTable standards = null;
    /**
     * Converted values keyed by age in days; latestMeasurement is the largest key, or -1 when
     * there are none.
     */
    private Map<Integer, Double> measurements = null;
    private double latestMeasurement = -1;
    
    private EntryRecord child = null;
    
    private SqlDatabase dataSource = DatabaseRegistry.getInstance().getSqlDatabase();

    /**
     * Set only by the ProgressbarDialog constructor; it switches on fixed density 3, a white
     * background, padding and the child's label, and turns off the automatic profile load.
     */
    private boolean hasProgressDialog = false;
	private ProgressbarDialog progressDialog = null;
	/**
	 * onDraw paints nothing until updateOptions sets this.
	 */
	private boolean optionsReady = false;

	public MeasurementGraphView(Context context) {
        super(context);
        initialize();
    }

    public MeasurementGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MeasurementGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }
    
    public MeasurementGraphView(Context context, ProgressbarDialog progressBar) {
        super(context);
        
        // Both fields must be set before initialize(), which reads hasProgressDialog.
        hasProgressDialog = true;
        this.progressDialog = progressBar;
    	initialize();
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Makes the next draw after reattaching call updateOptions again.
    	optionsReady = false;
    }
    
    protected void initialize() {
        // Density must be set first because every dp size below depends on it; a fixed 3 keeps
        // progress-mode output independent of the screen.
        density = hasProgressDialog ? 3 : MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        unitPx = dpToPx(1);

        thickStroke = dpToPx(2);
        thinStroke = dpToPx(1);
        
        // Dashes of 2 px on and 2 px off for the grid lines that carry no label.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{2, 2}, 0));
        gridPaint.setColor(MyApplication.getAppContext().getResources().getColor(R.color.TextColor_Primary_Light));
        
        backgroundColor = hasProgressDialog ? Color.WHITE : ViewUtils.resolveThemeAttribute(R.attr.Background_Graph, getContext());
        
        if (!hasProgressDialog) {
        	// Loads the active profile without forcing a reload.
        	reloadCurrentChild(false);
        }
    }
    
    public int dpToPx(int originalPx) {
        // Truncates the result: with density 1.5, dpToPx(3) is 4 and dpToPx(1) is 1.
        return (int)(originalPx * density);
    }
    

    @Override
    protected void onDraw(Canvas canvas) {
    	// First pass: updateOptions sets minValue and requests another draw, so this pass paints
    	// nothing.
    	if (!optionsReady) {
    		updateOptions();
    	} else {
	        super.onDraw(canvas);
	        
	        // standards is null when loadChild found no usable profile or createStandard returned
	        // null, and then nothing more is drawn.
	        if (standards == null) {
	            return;
	        }
	    	Resources res = MyApplication.getAppContext().getResources();
	        
	        // Paint settings
	        int defaultFontSize = dpToPx(12);
			int smallFontSize = dpToPx(11);
	        int smallestFontSize = dpToPx(10);
	        int textColor = res.getColor(R.color.TextColor_Primary_Light);
	        paint.setColor(textColor);
	        paint.setStrokeWidth(unitPx);
	        paint.setTextSize(defaultFontSize);
	
	        int screenWidth = getWidth();
	        int screenHeight = getHeight();
	
	        Double maxValueStandards;
	        // The top of the y range is the 97th percentile at day index daysSpan, so the table
	        // must hold that index. For example, a converted 51.3 gives maxValue (int) 52.3 = 52.
	        maxValueStandards = standards.percentile97.get(daysSpan) * getCorrectionFactor(); 
	        maxValue = (int) (convertUnit(maxValueStandards) + 1);
	
	        int width = screenWidth - unitPx;
	        int height = screenHeight - unitPx;

	        // value labels y axis
	        paint.setTextSize(smallestFontSize);
	        
	        // The widest y label sets the left margin.
	        int maxTextWidth = TextFormatter.measureTextWidth("" + maxValue, paint);
	        
	        // extra padding around the graph in progress dialog mode
	        int padding = hasProgressDialog ? dpToPx(15) : 0;
			// left margin for the y-label and the value labels
	        int left = padding + defaultFontSize + maxTextWidth + 5 * unitPx;
	        
	        int xStepMonths = numberYears * 12;
	        // One y step per whole unit; for example, minValue 31 and maxValue 52 give 21 steps.
	        int ySteps = maxValue - minValue;
	        
	        // Steps
	        int yStepSize = (height - defaultFontSize - smallFontSize - smallestFontSize - padding - padding) / ySteps;
	        // One x step per month. For example, width 400, left 40 and 3 years give 360 / 36 = 10
	        // px, so plotWidth is 360. Integer division keeps the plot on whole steps.
	        int xStepSize = (width - left - padding) / xStepMonths;
	        
	        // Plotting size
	        int plotHeight = ySteps * yStepSize;
	        int plotWidth = xStepMonths * xStepSize;
	
	        int plotTop = padding;
	        int plotBottom = plotTop + plotHeight;
	        int plotLeft = left;
	        int plotRight = plotLeft + plotWidth;
	        
	        // draw the child's label in progress dialog mode
	        if (hasProgressDialog) {
		        canvas.drawText(child.getLabel(), dpToPx(2), dpToPx(2) + paint.getTextSize(), paint);
	        }
	
	        // y axis label
	        String yLabelText = res.getString(getYLabelId());
	        int labelWidth = TextFormatter.measureTextWidth(yLabelText, paint);
	        // restore() undoes the rotation so later drawing stays upright.
	        canvas.save();
	        canvas.rotate(-90, defaultFontSize + padding, height / 2);
	        canvas.drawText(yLabelText, defaultFontSize + padding, height/2, paint);
	        canvas.restore();
	        
	        
	        // x-axis label
	        int xLabelWidth = TextFormatter.measureTextWidth(res.getString(R.string.graph_age), paint);
	        canvas.drawText(res.getString(R.string.graph_age), width / 2 - xLabelWidth / 2, height - padding, paint);
	        
	        // Horizontal axis first
	        canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, paint);
	        canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint);
	
	        
	        // Vertical Axis
	        canvas.drawLine(plotLeft, plotTop, plotLeft, plotBottom, paint);
	        paint.setStrokeWidth(thickStroke);
	        // The right edge is thick and reaches 3 unitPx plus one label row below the plot, like
	        // the whole-year lines.
	        canvas.drawLine(plotRight, plotTop, plotRight, plotBottom + 3 * unitPx + smallestFontSize, paint);
	        paint.setStrokeWidth(thinStroke);
	        
	        paint.setTextSize(smallestFontSize);
	        
	        int targetPixelGap = 50;
	        // Sets how many units apart labels fall, so they are about 50 dp apart. At 22 px per
	        // unit and density 1, 50 / 22 = 2.27 → 2, so every even value gets a label and a solid
	        // line. Math.max keeps it at least 1 when one unit is taller than 50 dp.
	        int lineGap = Math.max(1, (int) (targetPixelGap / (yStepSize / density)));
	        // Horizontal reference lines for the values, labelled at intervals depending on height
	        for (int i = 0; i < maxValue - minValue; i++) {
	            int yTextpos = plotBottom - i * yStepSize;
	            // The test uses the value, not i, so labelled lines fall on multiples of lineGap
	            // whatever minValue is.
	            boolean drawGridLine = (minValue + i) % lineGap == 0;
				if (drawGridLine) {
	                int offset = 0;
	                if ((minValue + i) < 10) {
	                	// Values below 10 are moved 5 dp right, toward the axis.
	                	offset = 5 * unitPx;
	                }
	                canvas.drawText("" + (minValue + i), plotLeft - maxTextWidth - 2 * unitPx + offset, yTextpos + 3 * unitPx, paint);
	            }
	            
	            if (!drawGridLine) {
					canvas.drawLine(plotLeft, yTextpos, plotLeft + plotWidth, yTextpos, gridPaint);
				} else {
					canvas.drawLine(plotLeft, yTextpos, plotLeft + plotWidth, yTextpos, paint);
				}
	        }
	
	        if (progressDialog != null) {
	        	// Progress is reported at 30 after the value lines, at 60 after the month lines
	        	// and at 90 at the end.
	        	progressDialog.updateProgress(30);
	        }
	        
	        // Vertical reference lines for the months
	        for (int i = 0; i < xStepMonths; i++) {
	            int xTextpos = plotLeft + i * xStepSize;
	
	            // Only even months are marked. A month inside a year gets its number on the first
	            // label row and a thin line. A whole year gets its year count on the second row
	            // and a thick line reaching down to it. Month 0 is skipped because the y axis
	            // stands there.
	            if (i > 0 && i % 2 == 0) {
	            	if (i % 12 > 0) {
	            		canvas.drawText("" + i % 12, xTextpos - TextFormatter.measureTextWidth("" + i % 12, paint) / 2, plotBottom + smallestFontSize + 2 * unitPx, paint);
	            		canvas.drawLine(xTextpos, plotTop, xTextpos, plotBottom, paint);
	            	} else {
	            		// The plural label is used for more than one year.
	            		String yearText = i / 12 + " " + (i/12 > 1 ? res.getString(R.string.label_years) : res.getString(R.string.label_year));
						canvas.drawText(
	                            yearText,
	                            xTextpos - TextFormatter.measureTextWidth(yearText, paint) / 2,
	                            plotBottom + smallestFontSize + smallestFontSize + 3 * unitPx, paint);

	                    paint.setStrokeWidth(thickStroke);
	            		canvas.drawLine(xTextpos, plotTop, xTextpos, plotBottom + 3 * unitPx + smallestFontSize, paint);
	                    paint.setStrokeWidth(thinStroke);
	            	}
	            }
	
		        // The birth label is centred under the y axis, and the total span is right-aligned
		        // to the plot's right edge, on the year row.
		        String birth = res.getString(R.string.label_birth);
		        canvas.drawText(birth, plotLeft - TextFormatter.measureTextWidth(birth, paint) / 2, plotBottom + smallestFontSize + smallestFontSize + 3 * unitPx, paint);
		        String yearText = numberYears + " " + (numberYears > 1 ? res.getString(R.string.label_years) : res.getString(R.string.label_year));
		        canvas.drawText(yearText, plotRight - TextFormatter.measureTextWidth(yearText, paint), plotBottom + smallestFontSize + smallestFontSize + 3 * unitPx, paint);
	        }
	        
	        // WHO lines
	        if (progressDialog != null) {
	        	progressDialog.updateProgress(60);
	        }
	
	        // Curves at the same distance from the median share a color: 3 and 97 are red, 15 and
	        // 85 orange, and 50 green.
	        drawPercentileCurve(canvas, standards.percentile3, plotWidth, plotHeight, plotLeft, plotBottom, plotRight, "3 %", res.getColor(R.color.who_red), backgroundColor);
	        
	        drawPercentileCurve(canvas, standards.percentile15, plotWidth, plotHeight, plotLeft, plotBottom, plotRight, "15 %", res.getColor(R.color.who_orange), backgroundColor);
	        
	        drawPercentileCurve(canvas, standards.percentile50, plotWidth, plotHeight, plotLeft, plotBottom, plotRight, "50 %", res.getColor(R.color.who_green), backgroundColor);
	        
	        drawPercentileCurve(canvas, standards.percentile85, plotWidth, plotHeight, plotLeft, plotBottom, plotRight, "85 %", res.getColor(R.color.who_orange), backgroundColor);
	        
	        drawPercentileCurve(canvas, standards.percentile97, plotWidth, plotHeight, plotLeft, plotBottom, plotRight, "97 %", res.getColor(R.color.who_red), backgroundColor);
	        
	        
	        // Current age
	        paint.setColor(ThemeColors.getInstance().getSecondaryColor());
	        
	        // Uses the same day formula as recalculateMeasurements. For example, 14 months 10 days
	        // gives 426.125 + 10 → 436; with plotWidth 360 over 1095 days the line sits 143 px
	        // right of the y axis.
	        int age = (int) (ageMonths * 30.4375 + ageDays);
	        paint.setStrokeWidth(thickStroke);
	        canvas.drawLine(plotLeft + (int) (age * (plotWidth / (double) daysSpan)), plotTop, plotLeft + (int) (age * (plotWidth / (double) daysSpan)), plotBottom + 3 * unitPx + smallestFontSize, paint);
	        paint.setStrokeWidth(thinStroke);
	        
	        // Measurements
	        paint.setColor(res.getColor(R.color.TextColor_Primary_Light));
	        drawMeasurements(canvas, plotWidth, plotHeight, plotLeft, plotBottom);
	        
	        // Mark
	        paint.setColor(textColor);
	        paint.setTextSize(dpToPx(8));
	        canvas.drawText("WHO Standards", width - TextFormatter.measureTextWidth("WHO Standards", paint) - padding, height - padding, paint);
	        
	        if (progressDialog != null) {
	        	progressDialog.updateProgress(90);
	        }
    	}
    }

    /**
     * Plots the stored values as one line from day 0 up to daysSpan, on the same scale as the
     * percentile curves. Points are visited in day order, so the map needs no ordering; days with
     * no entry are skipped and the line joins the neighbouring points.
     */
    private void drawMeasurements(Canvas canvas, int plotWidth, int plotHeight, int plotLeft, int plotBottom) {
        double daysFactor = plotWidth / (double) daysSpan;
        double measurementsFactor = plotHeight / (double) (maxValue - minValue);
        int measurementCount = 0;
        
        paint.setStrokeWidth(dpToPx(3));
        
        float previousX = -1f;
        float previousY = -1f;
        
        for (int age = 0; age < daysSpan; age++) {
            if (!measurements.containsKey(age)) {
                continue;
            }

            measurementCount++;
            double value = measurements.get(age) - minValue;
            float x = (float) (plotLeft + age * daysFactor);
            float y = (float) (plotBottom - value * measurementsFactor);
            
            // -1 means there is no previous point, so the first point only starts the line.
            if (previousX > 0 && previousY > 0) {
                canvas.drawLine(previousX, previousY, x, y, paint);
            }
            previousX = x;
            previousY = y;
        }
        
        // connect to the first measurement beyond the visible span
        if (latestMeasurement > daysSpan) {
            for (int age = daysSpan; age <= 1826.25; age++) {
                if (!measurements.containsKey(age)) {
                    continue;
                }
                measurementCount++;
                double value = measurements.get(age) - minValue;
                float x = (float) (plotLeft + age * daysFactor);
                float y = (float) (plotBottom - value * measurementsFactor);
                
                if (previousX > 0 && previousY > 0) {
                    canvas.drawLine(previousX, previousY, x, y, paint);
                }

                break;
            }
        }
        
        // A single point draws no line, so a cross reaching 5 dp each way marks the last point
        // found by the visible loop.
        if (measurementCount == 1) {
            int crossSize = dpToPx(5);
            canvas.drawLine(previousX - crossSize, previousY - crossSize,
                    previousX + crossSize, previousY + crossSize,
                    paint);
            canvas.drawLine(previousX - crossSize, previousY + crossSize,
                    previousX + crossSize, previousY - crossSize,
                    paint);
        }
        
        // Puts back the thin stroke that the rest of onDraw expects.
        paint.setStrokeWidth(thinStroke);
    }
    
    /**
     * Draws one percentile map as a polyline over day indices 0 to daysSpan - 1. Each value is
     * scaled by getCorrectionFactor and converted like the y range. A missing index gives null,
     * and the arithmetic on it throws, so the map must cover the whole span. Text size and bold
     * are restored at the end, but the color is not.
     */
    private void drawPercentileCurve(Canvas canvas, Map<Integer, Double> percentiles, int plotWidth,
            int plotHeight, int plotLeft, int plotBottom, int plotRight, String percentileLabel, int color, int bgColor) {
        
        double daysFactor = plotWidth / (double) daysSpan;
        double measurementsFactor = plotHeight / (double) (maxValue - minValue);
        int smallestFontSize = dpToPx(10);
        float fontSize = paint.getTextSize();
        paint.setTextSize(smallestFontSize);
        paint.setFakeBoldText(true);
        paint.setStrokeWidth(dpToPx(2));
        
        paint.setColor(color);
        
        float previousX = -1;
        float previousY = -1;
        for (int age = 0; age < daysSpan; age++) {
            double value = convertUnit(percentiles.get(age) * getCorrectionFactor()) - minValue;
            float x = (float) (plotLeft + age * daysFactor);
            float y = (float) (plotBottom - value * measurementsFactor);
            if (previousX > 0 && previousY > 0) {
                canvas.drawLine(previousX, previousY, x, y, paint);
            }
            
            // At the last day, the label is right-aligned at the plot edge just above the curve's
            // end and kept at least one font height from the top. A box in the background color
            // behind it hides the grid lines.
            if (age == daysSpan - 1) {
                int textWidth =
                        TextFormatter.measureTextWidth(percentileLabel, paint);
                float textX = plotRight - textWidth - 2 * unitPx;
                float textY = Math.max(smallestFontSize, y - 3 * unitPx);
                
                paint.setColor(bgColor);
                canvas.drawRect(textX, textY - smallestFontSize,
                        textX + textWidth, textY, paint);
                paint.setColor(color);
                canvas.drawText(percentileLabel, textX, textY, paint);
            }
            
            previousX = x;
            previousY = y;
        }
        
        paint.setFakeBoldText(false);
        paint.setTextSize(fontSize);
    }

    /**
     * Loads the profile that Navigator reports as active; force reloads even when it is the same
     * child.
     */
    public void reloadCurrentChild(boolean force) {
        loadChild(Navigator.getInstance().getActiveProfileId(), force);
    }

    public void decreaseYears() {
        setNumberYears(numberYears - 1);
    }

    public void increaseYears() {
        setNumberYears(numberYears + 1);
    }
    
    /**
     * Clamps the count to 1..5, so daysSpan becomes 365, 730, 1095, 1461 or 1826. The map is
     * rebuilt and a redraw requested only when a child is loaded.
     */
    public void setNumberYears(int number) {
        numberYears = Math.max(1, Math.min(5, number));
        daysSpan = (int) (365.25 * numberYears);
        recalculateMeasurements();
    }
    
    public int getNumberYears() {
        return numberYears;
    }

    public void loadChild(long childId, boolean force) {
        // Does nothing for the same child unless forced. Clearing standards first means an
        // unusable profile draws nothing.
        if (force || child == null || child.getId() != childId) {
            child = dataSource.getProfile(childId);
            standards = null;
            
            // Builds a table only for a profile with a birth date and a gender other than 2.
            // Otherwise it only requests a redraw, and the old measurements stay.
            if (child != null && child.getBirthDate() != null && child.getGender() != 2) {
            	standards = createStandard(child);
				AgeInterval interval = new PeriodFormatter().calculatePeriod(child.getBirthDate(), new Date());
            	// The span is one more than the full years lived, capped at 5: 500 days gives 1 +
            	// 1 = 2, and 2000 days gives 6 → 5.
            	numberYears = Math.min(5, (int)(double)(interval.totalDays / 365) + 1);
            	daysSpan = (int) (365.25 * numberYears);
            	ageMonths = interval.months;
            	// Leftover weeks and days form the day part of the age.
            	ageDays = interval.monthWeeks * 7 + interval.monthDays;
                recalculateMeasurements();
            } else {
                invalidate();
            }
        }
    }
    
    public void updateOptions() {
    	AppLogger.logMessage("updateOptions: " + optionsReady);
    	// minValue is the subclass default, converted to display units and truncated.
    	minValue = convertUnit((double) getDefaultMinValue()).intValue();
    	optionsReady = true;
    	
		recalculateMeasurements();
    	invalidate();
    }
    
	/**
	 * Multiplies percentile values before convertUnit; it is 1 here, and the weight graph
	 * overrides it.
	 */
	public double getCorrectionFactor() {
		return 1.0d;
	}

	/**
	 * Setting options first lets onDraw draw in the same call instead of waiting for a redraw.
	 */
	public void drawInto(Canvas canvas) {
		updateOptions();
		draw(canvas);
	}

    /**
     * Rebuilds the map from all of the child's entries and skips entries whose value is null. When
     * two entries share a day age, the later one in list order wins. Each entry is cast to
     * MeasurementEntry.
     */
    private void recalculateMeasurements() {
        if (child != null) {
            List<Entry> allMeasurements = MeasurementDatabase.getInstance().listEntries(child.getId());
            measurements = new HashMap<Integer, Double>();
            latestMeasurement = -1;
            
            for (Entry e : allMeasurements) {
                Double value = getMeasurementValue((MeasurementEntry) e);
                if (value != null) {
					AgeInterval interval = new PeriodFormatter().calculatePeriod(child.getBirthDate(),
							((MeasurementEntry) e).getMeasurementDate());
                	// Uses the same months × 30.4375 + weeks × 7 + days formula as the current-age
                	// line, so points and marker share one scale.
                	int age = (int) (interval.months * 30.4375 + interval.monthWeeks * 7 + interval.monthDays);
                    measurements.put(age, value);
                    latestMeasurement = Math.max(latestMeasurement, age);
                }
            }
            invalidate();
        }
    }
    

    /**
     * Subclass hooks: createStandard may return null; a null from getMeasurementValue drops that
     * entry; convertUnit maps table values and the default minimum into display units; getYLabelId
     * returns a string resource.
     */
    protected abstract PercentileTable createStandard(EntryRecord child);
    protected abstract Double getMeasurementValue(MeasurementEntry measurementEntry);
	public abstract Double convertUnit(Double value);
    protected abstract int getDefaultMinValue();
    protected abstract int getYLabelId();
}
