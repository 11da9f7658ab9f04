/*
 * Growth chart screen for weight measurements that only selects the weight chart layout.
 */
package fensano.application.nursing.measurement;

import fensano.application.nursing.R;

public class MeasurementGraphWeightActivity extends MeasurementGraphActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.page_measurement_graph_weight;
    }
}
