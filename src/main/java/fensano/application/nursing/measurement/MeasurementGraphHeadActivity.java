/*
 * Growth chart screen for head measurements that only selects the head chart layout.
 */
package fensano.application.nursing.measurement;

import fensano.application.nursing.R;

public class MeasurementGraphHeadActivity extends MeasurementGraphActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.page_measurement_graph_head;
    }
}
