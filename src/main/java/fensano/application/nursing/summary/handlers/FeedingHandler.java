/*
 * Turns feeding entries into totals and time-of-day distributions in a SummationResult. Formula,
 * mother milk and water entries go to fixed registry records, while food entries get record
 * objects built per entry from their food description. SummaryCalculator passes every collected
 * entry to every handler, so both methods first check the entry's class and ignore any entry that
 * is not a FeedingEntry.
 */
package fensano.application.nursing.summary.handlers;

import android.util.SparseArray;

import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;
import fensano.application.nursing.summary.types.EntryType;
import fensano.application.nursing.summary.types.FoodAmountType;
import fensano.application.nursing.summary.types.FoodDurationType;

public class FeedingHandler extends RecordHandler{
	public FeedingHandler(StatsRegistry registry) {
		super(registry);
	}

	/** 
	 * @see fensano.application.nursing.summary.handlers.RecordHandler#addTotals(SummationResult, Entry) 
	 */
	@Override
	protected void addTotals(SummationResult result, Entry entry) {
		if (entry instanceof FeedingEntry) {			
			FeedingEntry feedingEntry = (FeedingEntry)entry;
			
			EntryKind kind = feedingEntry.getKind();
			
			switch (kind) {
				case Feeding_Formula:
					// Each fixed kind adds its span to that kind's duration record and its amount
					// to the matching amount record, so one entry counts once under each.
					long formulaDuration = feedingEntry.getSpan();
					result.addRecord(
							registry.getRecord("FormulaDuration"), 
							formulaDuration, 
							feedingEntry);
							
					// Count the amount
					double amount = feedingEntry.getAmount();
					result.addRecord(
							registry.getRecord("FormulaAmount"),
							amount,
							feedingEntry);
					
					break;
				case Feeding_Mothermilk:
					long mothermilkDuration = feedingEntry.getSpan();
					result.addRecord(
							registry.getRecord("MothermilkDuration"), 
							mothermilkDuration, 
							feedingEntry);
							
					// Count the amount
					amount = feedingEntry.getAmount();
					result.addRecord(
							registry.getRecord("MothermilkAmount"),
							amount,
							feedingEntry);
					
					break;
				case Feeding_Water:
					long waterDuration = feedingEntry.getSpan();
					result.addRecord(
							registry.getRecord("WaterDuration"), 
							waterDuration, 
							feedingEntry);
							
					// Count the amount
					amount = feedingEntry.getAmount();
					result.addRecord(
							registry.getRecord("WaterAmount"),
							amount,
							feedingEntry);
					
					break;
				// The food description becomes part of the record key, so each food gets totals of
				// its own.
				case Feeding_Food:
					// For foods, we use the food as key.
					String foodKey = feedingEntry.getFoodDescription();									
					
					// Create a new record
					EntryType foodAmountRecord = new FoodAmountType(
							EventUtils.buildKey(
									EventUtils.foodKey, foodKey, 									
									EventUtils.amountKey), 
							foodKey, 
							this.registry.getColor(
									EventUtils.buildPrefix(
											EventUtils.foodKey, 
											foodKey)));										
					// registry.getColor gives a prefix the next wheel color the first time it is
					// asked for and returns the same color after that, so each food keeps one
					// color.
					result.addRecord(foodAmountRecord, feedingEntry.getAmount(), feedingEntry);
					
					// The duration record is built without a color, unlike the amount record
					// above.
					FoodDurationType foodDurationType = new FoodDurationType(
							EventUtils.buildKey(EventUtils.foodKey, foodKey, EventUtils.durationKey),
							foodKey);
					result.addRecord(foodDurationType, feedingEntry.getSpan(), feedingEntry);
					break;
				default:
					break;
			}			
		}
	}

	/** @see fensano.application.nursing.summary.handlers.RecordHandler#addDistributions(SummationResult, Entry) */
	@Override
	protected void addDistributions(SummationResult result, Entry entry) {
		if (entry instanceof FeedingEntry) {
			FeedingEntry eventEntry = (FeedingEntry)entry;
			
			// Entries without an amount have no distribution
			if (eventEntry.getAmount() <= 0) {
				// A zero or negative amount ends here, so such entries add no distribution,
				// although their totals were still recorded.
				return;
			}
			
			// The amount is spread over quarter-hour slots in proportion to the minutes in each.
			// For example, 10:10 to 10:40 with amount 90 has 5, 15 and 10 minutes in slots 40, 41
			// and 42; the factor is 90 / 30 = 3, giving weights 15, 45 and 30.
			SparseArray<Double> distribution =
				Distribution.distributeScaled(eventEntry, eventEntry.getAmount());
			
			EntryKind kind = eventEntry.getKind();
			EntryType entryType = null;
			if (kind == EntryKind.Feeding_Mothermilk) {
				entryType = registry.getRecord("MothermilkAmount");
			} else if (kind == EntryKind.Feeding_Water) {
				entryType = registry.getRecord("WaterAmount");
			} else if (kind == EntryKind.Feeding_Formula) {
				entryType = registry.getRecord("FormulaAmount");
			} else if (kind == EntryKind.Feeding_Food) {
				// For foods, we use the food as key.
				String foodKey = eventEntry.getFoodDescription();
				entryType = new FoodAmountType(
						EventUtils.buildKey(
								EventUtils.foodKey, foodKey, 
								EventUtils.amountKey), 
						foodKey, 
						this.registry.getColor(
								EventUtils.buildPrefix(
										EventUtils.foodKey, 
										foodKey)));				
			} else {
				// Any other kind leaves here, and the distribution computed above is dropped.
				return;
			}
			// addDistribution adds onto a distribution already stored for the same type, so
			// repeated entries accumulate slot by slot.
			result.addDistribution(entryType, distribution);
		}
	}
}
