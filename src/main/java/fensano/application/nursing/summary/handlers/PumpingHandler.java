/*
 * Totals the amount and duration of every pumping entry, and totals them again per side for left
 * and right sessions. It also spreads each session's amount over quarter-hour slots.
 */
package fensano.application.nursing.summary.handlers;

import android.util.SparseArray;

import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;

public class PumpingHandler extends RecordHandler{

	public PumpingHandler(StatsRegistry registry) {
		super(registry);
	}

	/** @see fensano.application.nursing.summary.handlers.RecordHandler#addTotals(SummationResult, Entry) */
	@Override
	protected void addTotals(SummationResult result, Entry entry) {
		if (entry instanceof PumpingEntry) {			
			PumpingEntry pumpingEntry = (PumpingEntry)entry;
			
			// The combined records take every pumping entry, left and right included, so each
			// combined total equals the two side totals plus the entries of any other kind.
			result.addRecord(registry.getRecord("PumpingAmount"), pumpingEntry.getAmount(), pumpingEntry);
			result.addRecord(registry.getRecord("PumpingDuration"), pumpingEntry.getSpan(), pumpingEntry);
			
			// Only Pumping_Left and Pumping_Right entries reach a side record.
			if (pumpingEntry.getKind() == EntryKind.Pumping_Left) {
				result.addRecord(registry.getRecord("PumpingLeftAmount"), pumpingEntry.getAmount(), pumpingEntry);
				result.addRecord(registry.getRecord("PumpingLeftDuration"), pumpingEntry.getSpan(), pumpingEntry);
			} else if (pumpingEntry.getKind() == EntryKind.Pumping_Right) {
				result.addRecord(registry.getRecord("PumpingRightAmount"), pumpingEntry.getAmount(), pumpingEntry);
				result.addRecord(registry.getRecord("PumpingRightDuration"), pumpingEntry.getSpan(), pumpingEntry);				
			}
		}
	}

	/** @see fensano.application.nursing.summary.handlers.RecordHandler#addDistributions(SummationResult, Entry) */
	@Override
	protected void addDistributions(SummationResult result, Entry entry) {
		if (entry instanceof PumpingEntry) {
			PumpingEntry pumpingEntry = (PumpingEntry)entry;
			
			// There is no amount check here, unlike feeding: an amount of 0 scales every slot
			// weight to 0, but the slots are still added.
			SparseArray<Double> distribution = 
				Distribution.distributeScaled(pumpingEntry, pumpingEntry.getAmount());
			// Only the combined amount gets a distribution; the side records have none.
			result.addDistribution(registry.getRecord("PumpingAmount"), distribution);
		}
	}


}
