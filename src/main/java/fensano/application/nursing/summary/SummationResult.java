package fensano.application.nursing.summary;

import android.util.SparseArray;

import fensano.application.nursing.model.Entry;
import fensano.application.nursing.summary.types.EntryType;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accumulates totals, per-entry lists and quarter-hour distributions keyed by EntryType. Entries
 * are merged under one key only when EntryType equality treats them as equal.
 */
public class SummationResult {
	/** Totals. */
	Map<EntryType, Double> totals = new HashMap<EntryType, Double>();
	
	/** Distributions. */
	Map<EntryType, SparseArray<Double>> distributions = new HashMap<EntryType, SparseArray<Double>>();
	
	/** Collected records. */
	Map<EntryType, List<Entry>> recordsByType = new HashMap<EntryType, List<Entry>>();
	
	/** Start date to summarize. */
	private Date startDate = null;
	/** End date to summarize. */
	private Date endDate = null;
	
	/** The summation registry to use. */
	private final StatsRegistry registry;
	
	/**
	 * Initializes a new SummationResult instance.
	 * 
	 * @param registry The summation registry to use.
	 */
	public SummationResult(StatsRegistry registry) {
		super();
		this.registry = registry;		
	}

	/**
	 * Add a distribution result.
	 * 
	 * @param entryType The type the distribution belongs to.
	 * @param result The distribution to add.
	 */
	public void addDistribution(EntryType entryType, SparseArray<Double> result) {		
		// Merges into the array passed in, which then replaces the stored one. For example, stored
		// {40:10} plus new {40:5, 41:3} becomes {40:15, 41:3}.
		if (this.distributions.containsKey(entryType)) {
			// Add the result to the existing distribution result
			SparseArray<Double> current = this.distributions.get(entryType);
			for (int i = 0; i < current.size(); i++) {		
				int key = current.keyAt(i);				
				Double oldValue = current.get(key, 0d);
				Double addValue = result.get(key, 0d);				
				result.put(key, oldValue + addValue);
			}
		}
		this.distributions.put(entryType, result);		
	}	

	/**
	 * Adds the value and entry to the result.<br>
	 * 
	 * @param entryType The type of record totaling.
	 * @param value The value to add to the totals.
	 * @param entry The entry being added.
	 */
	public void addRecord(EntryType entryType, double value, Entry entry) {
		// A null type, such as an unknown registry name, records nothing.
		if (entryType != null) {
			List<Entry> recordsList = null;
			// The entry list and the running total are kept per type. Each call adds one entry and
			// adds value to the total.
			if (recordsByType.containsKey(entryType)) {
				recordsList = this.recordsByType.get(entryType);
			} else {
				recordsList = new ArrayList<Entry>();			
			}
			recordsList.add(entry);
			this.recordsByType.put(entryType, recordsList);
			
			double newValue = 0;
			if (this.totals.containsKey(entryType)) {
				newValue = this.totals.get(entryType);
			}
			newValue += value;
			this.totals.put(entryType, newValue);
		}
	}
	
	/**
	 * Gets all the totaled EntryType.<br>
	 * 
	 * @return The collection of entry types.
	 */
	public List<EntryType> getTotalTypes() {
		// This is a new list built from a HashMap key set, so its order is not defined.
		return new ArrayList<EntryType>(totals.keySet());
	}
	
	/**
	 * Gets the total for an entry type.<br>
	 * 
	 * @param type The type to get the totals for.
	 * @return The total value for the entry type.
	 */
	public double getTotal(EntryType type) {
		// Null or unseen types report 0, not an error.
		if (type == null) {return 0;}
		
		if (this.totals.containsKey(type)) {
			return this.totals.get(type);
		} else {
			return 0;
		}
	}
	
	/**
	 * Get all the distributed EntryType.<br>
	 * 
	 * @return The collection of entry types with distribution.
	 */
	public List<EntryType> getDistributionTypes() {
		return new ArrayList<EntryType>(distributions.keySet());
	}

	/**
	 * Gets the distribution for an entry type.<br>
	 * 
	 * @param type The type to read the distribution for.
	 * @return The distribution map.
	 */
	public SparseArray<Double> getDistribution(EntryType type) {
		// Returns null for a type that has no distribution.
		return distributions.get(type);
	}

	/**
	 * Gets the current registry.<br>
	 * 
	 * @return The registry.
	 */
	public StatsRegistry getRegistry() {
		return this.registry;
	}
	
	/**
	 * Gets the total by stats record name.<br>
	 * 
	 * @param name The name of the stats record to look for.
	 * @return The total for the stats record.
	 */
	public double getTotalByName(String name) {
		// Names unknown to the registry total 0.
		EntryType entryType = this.registry.getRecord(name);
		if (entryType == null) {
			return 0;
		} else {
			return this.getTotal(entryType);
		}
	}
	
	/**
	 * Return a string representation of the object.<br>
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = String.format("SummationResult: StartDate=%s, EndDate=%s", 
				DateHelper.getInstance().formatDateTime(this.startDate), 
				DateHelper.getInstance().formatDateTime(this.endDate));
		return result;
	}
	
	/**
	 * Gets the start date of the summation result.<br>
	 * 
	 * @return The start date.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Sets the start date of the summation result.<br>
	 * 
	 * @param startDate The new start date.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Sets the end date of the summation result.<br>
	 * 
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Gets the end date of the summation result.<br>
	 * 
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}
}
