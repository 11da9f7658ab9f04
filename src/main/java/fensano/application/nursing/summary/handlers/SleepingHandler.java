/*
 * Splits sleep-log entries by kind into sleeping and crying records, totalling their spans and
 * building a per-quarter-hour minute distribution for each. Entries of any other kind add nothing.
 */
package fensano.application.nursing.summary.handlers;

import android.util.SparseArray;

import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.SleepingEntry;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.SummationResult;

public class SleepingHandler extends RecordHandler {
	public SleepingHandler(StatsRegistry registry) {
		super(registry);
	}

	/**
	 * @see fensano.application.nursing.summary.handlers.RecordHandler#addTotals(SummationResult, Entry)
	 */
	@Override
	protected void addTotals(SummationResult result, Entry entry) {
		if (entry instanceof SleepingEntry) {
			SleepingEntry sleepingEntry = (SleepingEntry) entry;

			// Sleeping and crying spans go to separate totals and never to a shared one.
			if (sleepingEntry.getKind() == EntryKind.Sleeping) {
				result.addRecord(registry.getRecord("Sleeping"),
						sleepingEntry.getSpan(), sleepingEntry);
			} else if (sleepingEntry.getKind() == EntryKind.Crying) {
				result.addRecord(registry.getRecord("Crying"),
						sleepingEntry.getSpan(), sleepingEntry);
			}
		}
	}

	/**
	 * @see fensano.application.nursing.summary.handlers.RecordHandler#addDistributions(SummationResult,
	 *      Entry)
	 */
	@Override
	protected void addDistributions(SummationResult result, Entry entry) {
		if (entry instanceof SleepingEntry) {
			SleepingEntry sleepingEntry = (SleepingEntry) entry;

			if (sleepingEntry.getKind() == EntryKind.Sleeping) {
				// Each slot holds the minutes spent in that quarter hour. A nap from 13:40 to
				// 14:05 gives 5 in slot 54, 15 in slot 55 and 5 in slot 56.
				SparseArray<Double> distribution = Distribution
						.distribute(sleepingEntry);
				result.addDistribution(registry.getRecord("Sleeping"),
						distribution);
			} else if (sleepingEntry.getKind() == EntryKind.Crying) {
				SparseArray<Double> distribution = Distribution
						.distribute(sleepingEntry);
				// Crying uses the same unscaled minutes, so its slot values are on the same scale
				// as sleeping.
				result.addDistribution(registry.getRecord("Crying"),
						distribution);
			}
		}
	}

}
