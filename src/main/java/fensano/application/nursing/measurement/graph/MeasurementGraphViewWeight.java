/*
 * Supplies MeasurementGraphView with what a weight graph needs: the percentile tables, the weight
 * of each entry, the unit conversion, the lowest y value and the y label. Unlike head and length,
 * percentile values are also scaled by a correction factor before toWeightUnit.
 */
package fensano.application.nursing.measurement.graph;

import android.content.Context;
import android.util.AttributeSet;

import fensano.application.nursing.R;
import fensano.application.nursing.measurement.standards.PercentileTable;
import fensano.application.nursing.measurement.standards.WeightBoyStandard;
import fensano.application.nursing.measurement.standards.WeightGirlStandard;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.filedialog.ProgressbarDialog;

public class MeasurementGraphViewWeight extends MeasurementGraphView {
    public MeasurementGraphViewWeight(Context context) {
        super(context);
    }

    public MeasurementGraphViewWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurementGraphViewWeight(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MeasurementGraphViewWeight(Context context, ProgressbarDialog progressBar) {
        super(context, progressBar);
    }

    @Override
    protected int getDefaultMinValue() {
        // This raw lower bound becomes minValue once updateOptions passes it through toWeightUnit
        // and truncates it.
        return 2000;
    }

    @Override
    protected PercentileTable createStandard(EntryRecord child) {
        // Gender 0 and 1 pick the two tables; any other value gives null, which leaves onDraw with
        // nothing to draw.
        if (child.getGender() == 0) {
            return new WeightGirlStandard();
        } else if (child.getGender() == 1) {
            return new WeightBoyStandard();
        }
        return null;
    }

    @Override
    protected Double getMeasurementValue(MeasurementEntry entry) {
    	Double value = entry.getWeight(); 
        // A missing weight returns null, so recalculateMeasurements skips that entry instead of
        // converting null.
        return value == null ? null : MeasurementUnits.getInstance().toWeightUnit(value);
    }

    @Override
    protected int getYLabelId() {
    	// Picks the kg or lb label string according to the weight metric setting.
    	return MeasurementUnits.getInstance().isWeightMetric() ? R.string.graph_weight_kg : R.string.graph_weight_lb;
    }

    @Override
    public Double convertUnit(Double value) {
        return MeasurementUnits.getInstance().toWeightUnit(value);
    }

    @Override
    public double getCorrectionFactor() {
        // Percentile values are multiplied by 1000 before toWeightUnit, while entry weights go in
        // unscaled.
        return 1000.0d;
    }
    
}
