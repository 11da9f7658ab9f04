/*
 * Supplies MeasurementGraphView with what a length graph needs: the percentile tables, the length
 * value of each entry, the unit conversion, the lowest y value and the y label. Entries,
 * percentiles and the minimum all pass through normalizeLengthValue.
 */
package fensano.application.nursing.measurement.graph;

import android.content.Context;
import android.util.AttributeSet;

import fensano.application.nursing.R;
import fensano.application.nursing.measurement.standards.LengthBoyStandard;
import fensano.application.nursing.measurement.standards.LengthGirlStandard;
import fensano.application.nursing.measurement.standards.PercentileTable;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.filedialog.ProgressbarDialog;

public class MeasurementGraphViewLength extends MeasurementGraphView {

    public MeasurementGraphViewLength(Context context) {
        super(context);
    }

    public MeasurementGraphViewLength(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurementGraphViewLength(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public MeasurementGraphViewLength(Context context, ProgressbarDialog progressBar) {
        super(context, progressBar);
    }

    @Override
    protected int getDefaultMinValue() {
        // This raw lower bound becomes minValue once updateOptions converts it and truncates it.
        return 45;
    }


    @Override
    protected PercentileTable createStandard(EntryRecord child) {
        // Gender 0 and 1 pick the two tables; any other value gives null, which leaves onDraw with
        // nothing to draw.
        if (child.getGender() == 0) {
            return new LengthGirlStandard();
        } else if (child.getGender() == 1) {
            return new LengthBoyStandard();
        }
        return null;
    }

    @Override
    protected Double getMeasurementValue(MeasurementEntry entry) {
        // Converts the value here, so stored points are in the same units as the converted
        // percentiles.
        return convertUnit(entry.getLength());
    }

    @Override
    protected int getYLabelId() {
        // Picks the cm or in label string according to the length metric setting.
        return MeasurementUnits.getInstance().isLengthMetric() ? R.string.graph_length_cm : R.string.graph_length_in;
    }

    @Override
    public Double convertUnit(Double value) {
        return MeasurementUnits.getInstance().normalizeLengthValue(value);
    }

}
