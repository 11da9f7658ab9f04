package fensano.application.nursing.dayactivity;

import fensano.application.nursing.model.Baby;

import java.util.Map;

/**
 * Listener for updates on the composite counts
 */

public interface CompositeCountsListener {

    /**
     * Called after the composite counts have been recalculated
     *
     * @param countMap Number of composites for each key
     */
    void onCountsChanged(Map<Baby, Integer> countMap);
}
