/*
 * Orders entry types with four registry records first, in the order Nursing, MothermilkAmount,
 * FormulaAmount, WaterAmount, and the rest by label in String.compareTo order. Records are matched
 * by reference, so only the very objects the registry returns count.
 */
package fensano.application.nursing.view.daygraph;

import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.types.EntryType;

import java.util.Comparator;

class ValueOrderComparator implements Comparator {
	private final StatsRegistry filter;

	public ValueOrderComparator(StatsRegistry filter) {
		this.filter = filter;
	}

	public int compareValues(EntryType first, EntryType second) {
		if (first == filter.getRecord("Nursing")) { return -1; }
		if (second == filter.getRecord("Nursing")) { return 1; }
		if (first == filter.getRecord("MothermilkAmount")) { return -1; }
		if (second == filter.getRecord("MothermilkAmount")) { return 1; }
		if (first == filter.getRecord("FormulaAmount")) { return -1; }
		if (second == filter.getRecord("FormulaAmount")) { return 1; }
		if (first == filter.getRecord("WaterAmount")) { return -1; }
		if (second == filter.getRecord("WaterAmount")) { return 1; }
		
		// For example, a type labelled Apple sorts after WaterAmount but before one labelled
		// Banana.
		String v1 = first.getLabel();
		String v2 = second.getLabel();
		return v1.compareTo(v2);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareValues((EntryType)lhs, (EntryType)rhs);
	}
}
