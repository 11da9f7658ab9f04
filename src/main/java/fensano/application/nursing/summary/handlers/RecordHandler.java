package fensano.application.nursing.summary.handlers;

import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.TimedEntry;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;

import java.util.Date;

/**
 * Base class for record handlers.<br>
 * 
 */
public abstract class RecordHandler {
	/** Reference to registry. */
	protected final StatsRegistry registry;
	
	/**
	 * Initializes a new RecordHandler instance.
	 * 
	 * @param registry The stats registry.
	 */
	public RecordHandler(StatsRegistry registry) {
		super();
		this.registry = registry;
		
	}
	
	/**
	 * Dispatch an entry and calculate the distribution for the entry
	 * within a range of dates.<br>
	 * 
	 * @param result The result to add to.
	 * @param entry The entry to process.
	 * @param startDate The start date of the range to limit to, or null.
	 * @param endDate The end date of the range to limit to. This is ignored if startDate is null.
	 */
	public void addDistributionInRange(SummationResult result, Entry entry, Date startDate, Date endDate) {
		// Clamps the entry to the date range before processing.
		this.addDistributions(result, this.clampToRange(entry, startDate, endDate));
	}
	
	/**
	 * Dispatch an entry and calculate the totals for the entry within a
	 * date range. If the start date is null, no limit to a range will take 
	 * place.<br>
	 * 
	 * @param result The result to add to.
	 * @param entry The entry to process.
	 * @param startDate The start date of the range to limit to, or null.
	 * @param endDate The end date of the range to limit to. This is ignored if startDate is null.
	 */
	public void addTotalsInRange(SummationResult result, Entry entry, Date startDate, Date endDate) {
		// Clamps the entry to the date range before processing.
		this.addTotals(result, this.clampToRange(entry, startDate, endDate));		
	}
	
	/**
	 * Clamps the start and end times of an entry to a date range.<br>
	 * 
	 * @param entry The entry the clamp.
	 * @param startDate The range start date.
	 * @param endDate The range end date.
	 * @return A copy of the entry or the original entry unmodified. 
	 */
	private Entry clampToRange(Entry entry, Date startDate, Date endDate) {
		// Only TimedEntry instances with both bounds set are clamped. Every other case returns the
		// same entry object.
		Entry result = entry;
		if (entry instanceof TimedEntry) {
			if (startDate != null && endDate != null) {
				// Make a copy of the entry and clamp to the range
				TimedEntry copy = (TimedEntry)entry.copy();				
				// The setters act on the result of entry.copy(), not on the entry passed in. The
				// clamped object is also what addRecord later stores.
				if (copy.getStartTime().before(startDate)) {
					copy.setStartTime(startDate);
				}
				// The end time must not be null here.
				if (copy.getEndTime().after(endDate)) {
					copy.setEndTime(endDate);
				}
				result = copy;
			}
		}
		return result;
	}
	
	/**
	 * Summarize the entry to the result.<br>
	 * 
	 * @param result The summation result to add to.
	 * @param entry The entry to handle.
	 */
	protected abstract void addTotals(SummationResult result, Entry entry);
	/**
	 * Distribute the entry to the result.<br>
	 * 
	 * @param result The summation result to add to.
	 * @param entry The entry to handle.
	 */
	protected abstract void addDistributions(SummationResult result, Entry entry);

}
