/*
 * Totals breastfeeding time under a combined nursing record and also under a left or right record.
 * It also builds an unscaled distribution of minutes per quarter hour for the same sessions.
 */
package fensano.application.nursing.summary.handlers;

import android.util.SparseArray;

import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;

public class NursingHandler extends RecordHandler {

	/**
	 * Initializes a new NursingHandler instance.
	 * @param registry The stats registry.
	 */
	public NursingHandler(StatsRegistry registry) {
		super(registry);
	}

	/** @see fensano.application.nursing.summary.handlers.RecordHandler#addTotals(SummationResult, Entry) */
	@Override
	protected void addTotals(SummationResult result, Entry entry) {
		if (entry instanceof BreastfeedingEntry) {
			BreastfeedingEntry breastfeedingEntry = (BreastfeedingEntry)entry;
			
			// Count the total time
			long value = breastfeedingEntry.getSpan();
			// Every breastfeeding entry counts toward the combined total. Only the Nursing_Left
			// and Nursing_Right kinds also count toward a side, so any other kind appears in the
			// combined total alone.
			result.addRecord(registry.getRecord("Nursing"), value, breastfeedingEntry);
			
			// Add to the left or right record
			if (breastfeedingEntry.getKind() == EntryKind.Nursing_Left) {
				result.addRecord(registry.getRecord("NursingLeft"), breastfeedingEntry.getSpan(), breastfeedingEntry);
			} else if (breastfeedingEntry.getKind() == EntryKind.Nursing_Right) {
				result.addRecord(registry.getRecord("NursingRight"), breastfeedingEntry.getSpan(), breastfeedingEntry);
			}
		}		
	}

	/** @see fensano.application.nursing.summary.handlers.RecordHandler#addDistributions(SummationResult, Entry) */
	@Override
	protected void addDistributions(SummationResult result, Entry entry) {
		if (entry instanceof BreastfeedingEntry) {
			BreastfeedingEntry breastfeedingEntry = (BreastfeedingEntry)entry;
			
			// Unscaled, each slot holds minutes. A session from 23:50 to 00:20 gives 10 in slot 95
			// and, after wrapping past midnight, 15 in slot 0 and 5 in slot 1.
			SparseArray<Double> distribution = 
				Distribution.distribute(breastfeedingEntry);
			// Both sides share this single Nursing distribution.
			result.addDistribution(registry.getRecord("Nursing"), distribution);
		}		
	}

}
