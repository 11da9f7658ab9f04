/*
 * Mutable result of a builder's buildItemData, read by bindDataView: detail entries, side counts
 * and durations, per-type totals, and the entries to summarise.
 */
package fensano.application.nursing.layout.items;

import fensano.application.nursing.model.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemLayoutData {
    public List<Entry> entries = new ArrayList<Entry>();
    public int leftCount = 0, rightCount = 0;
    public double leftDuration = 0, rightDuration = 0;
    public Map<SummaryKey, Double> typeTotals = new HashMap<SummaryKey, Double>();
    public List<Entry> sourceEntries;
}
