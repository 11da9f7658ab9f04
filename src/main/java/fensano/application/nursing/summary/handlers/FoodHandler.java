/*
 * Counts event entries and sums their values per event type name, building a count type and an
 * amount type from each entry's type name and code. Distributions spread each event's value, or a
 * weight of 1, over quarter-hour slots.
 */
package fensano.application.nursing.summary.handlers;

import android.util.SparseArray;

import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.DecimalType;
import fensano.application.nursing.summary.types.EntryType;
import fensano.application.nursing.summary.types.UnitCountType;

/**
 * Handler that counts the event entries and totals their values.<br>
 * 
 */
public class FoodHandler extends RecordHandler {
	 /**
	 * Initializes a new FoodHandler instance.
	 */
	public FoodHandler(StatsRegistry registry) {
		super(registry);
	}

	/** @see fensano.application.nursing.summary.handlers.RecordHandler#addTotals(SummationResult, Entry) */
	@Override
	protected void addTotals(SummationResult result, Entry entry) {
		if (entry instanceof EventEntry) {
			EventEntry eventEntry = (EventEntry)entry;
			String prefix = EventUtils.eventKey;
			
			EntryType countType = new UnitCountType(
					EventUtils.buildKey(prefix, eventEntry.getTypeName(), EventUtils.countKey), 
					eventEntry.getTypeName(),
					eventEntry.getTypeCode());
			// Every event adds 1 to its count, whatever its value.
			result.addRecord(countType, 1, eventEntry);
			
			// Add the total amount
			EntryType amountTotalType = new DecimalType(
					EventUtils.buildKey(prefix, eventEntry.getTypeName(), EventUtils.amountKey), 
					eventEntry.getTypeName(),
					eventEntry.getTypeCode());
			// The value is totalled only when getType().getType() is non-zero and the multiplier
			// is positive; the count above still includes the other events.
			if (eventEntry.getType().getType() != 0 && eventEntry.getMultiplier() > 0) {
				result.addRecord(amountTotalType, eventEntry.getValue(),
						eventEntry);		
			}
			
		}		
	}

	/** @see fensano.application.nursing.summary.handlers.RecordHandler#addDistributions(SummationResult, Entry) */
	@Override
	protected void addDistributions(SummationResult result, Entry entry) {
		if (entry instanceof EventEntry) {
			EventEntry event = (EventEntry)entry;
			String prefix = EventUtils.eventKey;
			
			// Events without a usable value get weight 1, so the distribution still shows when
			// they happened. A point event covers a single minute, which puts the whole weight in
			// one slot; an event at 14:07 lands entirely in slot 56.
			double value = (event.getType().getType() != 0 && event.getValue() > 0) ? event.getValue() : 1;
			SparseArray<Double> distribution = Distribution.distributeScaled(event, value);
			
			// The distribution uses the count key, the same key string as the count total above.
			EntryType distributionType = new DecimalType(
					EventUtils.buildKey(prefix, event.getTypeName(), EventUtils.countKey), 
					event.getTypeName(),
					event.getTypeCode());
			result.addDistribution(distributionType, distribution);
		}
	}
}
