package fensano.application.nursing.summary;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.summary.handlers.RecordHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * Summarizes all possible data in a SummationResult object.</br>
 * 
 */
public class SummaryCalculator {
	/** The stats registry. */
	private StatsRegistry registry = null;
		
	/** Start date of the range to summarize. */
	private Date startDate = null;
	/** End date of the range to summarize. */
	private Date endDate = null;
	
	/**
	 * Initializes a new SummaryCalculator instance.
	 */
	public SummaryCalculator() {
		// Builds a fresh registry with its own handlers, records and color cache.
		this(new StatsRegistry());		
	}
	
	/**
	 * Initializes a new SummaryCalculator instance.
	 * @param registry The stats registry.
	 */
	public SummaryCalculator(StatsRegistry registry) {
		super();
		this.registry = registry;
	}	
	
	/**
	 * Creates a summary of all data.
	 *
	 * @param startDate The start date of the range, or null for all data.
	 * @param endDate The end date of the range.
	 * @param sessionType The type of sessions to summarize
	 * @param createDetailedData Whether to also create the distributions.
	 * @return The summation result.
	 */
	public SummationResult summarize(Date startDate, Date endDate, SessionType sessionType, boolean createDetailedData) {
		// These fields are read by collectRecords, so they must be set before it runs.
		this.startDate = startDate;
		this.endDate = endDate;
		
		// collectRecords may fill in this.endDate with the current time, but the handlers and the
		// result below receive the endDate parameter exactly as passed.
		ArrayList<Entry> entries = this.collectRecords(sessionType);
		
		SummationResult result = new SummationResult(registry);
		Collection<RecordHandler> handlers = this.registry.getHandlers();	
		
		// Every entry is offered to every handler. Totals and distributions each clamp the entry
		// separately.
		for (Entry entry : entries) {
			for (RecordHandler handler : handlers) {
				handler.addTotalsInRange(result, entry, startDate, endDate);
				// Distributions are built only on request, because each one adds a quarter-hour
				// breakdown per entry.
				if (createDetailedData) {
					handler.addDistributionInRange(result, entry, startDate, endDate);	
				}
			}
		}
		
		result.setStartDate(startDate);
		result.setEndDate(endDate);
		return result;				
	}
	
	/**
	 * Collect all records to summarize.<br>
	 * 
	 * @param sessionType The session type to limit records to.
	 * @return The collected records.
	 */
	private ArrayList<Entry> collectRecords(SessionType sessionType) {
		ArrayList<Entry> result = new ArrayList<Entry>();
		
		// Every query is limited to the active profile.
		long profileId = Navigator.getInstance().getActiveProfileId();
		
		// Make sure we have a date range to use
		boolean useRange = this.startDate != null;
		// A start date without an end date means up to now. Without a start date all entries are
		// listed and any end date is ignored.
		if (useRange && this.endDate == null) {
			this.endDate = Calendar.getInstance().getTime();
		}
		
		// SessionType.All collects from all four sources. Any other type collects only from its
		// matching source.
		if (sessionType == SessionType.All || sessionType == SessionType.Nursing) {
			if (useRange) {
				result.addAll(FoodEntryDatabase.getInstance().getEntriesBetween(profileId, this.startDate, this.endDate));
			} else {
				result.addAll(FoodEntryDatabase.getInstance().listEntries(profileId));
			}
		}
		
		if (sessionType == SessionType.All || sessionType == SessionType.Sleeping) {
			if (useRange) {
				result.addAll(SleepingDatabase.getInstance().listInRange(profileId, startDate, endDate));
			} else {
				result.addAll(SleepingDatabase.getInstance().listEntries(profileId));
			}
		}
		
		if (sessionType == SessionType.All || sessionType == SessionType.Pumping) {
			if (useRange) {
				result.addAll(PumpingDatabase.getInstance().listInRange(profileId, this.startDate, this.endDate));
			} else {
				result.addAll(PumpingDatabase.getInstance().listEntries(profileId));
			}
		}
		
		if (sessionType == SessionType.All || sessionType == SessionType.Event) {
			if (useRange) {
				result.addAll(EventDatabase.getInstance().getEntriesBetween(profileId, this.startDate, this.endDate));
			} else {
				result.addAll(EventDatabase.getInstance().listEntries(profileId));
			}
		}					
		
		return result;
	}	
}
