/*
 * Holds one shared SqlDatabase and EntryRouter, and maps each Category to the singleton databases
 * that serve it. The four lookups differ in result type and in which categories they cover.
 * getCompositeDatabase and getEntryTable cover Food, Sleeping, Pumping and Event,
 * getCompositeTable covers only Food and Sleeping, and getEntryStore adds Measurement. A category
 * that a lookup covers gets the same per-category singleton from every such lookup. An uncovered
 * category gives null, so callers must check the result or pass only covered categories.
 */
package fensano.application.nursing.data;

import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.EntryDatabaseBase;
import fensano.application.nursing.database.EventCompositeDatabase;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodCompositeDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.database.PumpingCompositeDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.database.SleepingCompositeDatabase;
import fensano.application.nursing.database.SleepingDatabase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryRepository;
import fensano.library.utilities.common.AppLogger;

public class DatabaseRegistry {

	private static DatabaseRegistry instance = null;

	private SqlDatabase sqlDatabase;
	private EntryRouter entryRouter;

	/**
	 * The first call creates the registry and later calls return that same object, so everything
	 * that goes through getInstance shares one SqlDatabase.
	 */
	public static DatabaseRegistry getInstance () {
		if (instance == null) {
			instance = new DatabaseRegistry();
		}
		return instance;
	}

	/**
	 * A registry built directly with new gets its own SqlDatabase and EntryRouter, separate from
	 * the shared instance.
	 */
	public DatabaseRegistry() {
		sqlDatabase = new SqlDatabase();
		entryRouter = new EntryRouter();
	}

	public SqlDatabase getSqlDatabase() {
		return sqlDatabase;
	}

	public EntryRouter getEntryRouter() {
		return entryRouter;
	}

	public CompositeDatabase getCompositeDatabase(Category type) {
		if (type == Category.Food) {
			return FoodCompositeDatabase.getInstance();
		}
		else if (type == Category.Sleeping) {
			return SleepingCompositeDatabase.getInstance();
		}
		else if (type == Category.Pumping) {
			return PumpingCompositeDatabase.getInstance();
		}
		else if (type == Category.Event) {
			return EventCompositeDatabase.getInstance();
		}
		else {
			return null;
		}
	}

	/**
	 * Covers only Food and Sleeping; any other category, Pumping and Event included, gives null
	 * without a log message.
	 */
	public EntryDatabaseBase getCompositeTable(Category type) {
		if (type == Category.Food) {
			return FoodEntryDatabase.getInstance();
		}
		else if (type == Category.Sleeping) {
			return SleepingDatabase.getInstance();
		}
		else {
			return null;
		}
	}

	public PumpingDao getEntryTable(Category type) {
		if (type == Category.Food) {
			return FoodEntryDatabase.getInstance();
		}
		else if (type == Category.Sleeping) {
			return SleepingDatabase.getInstance();
		}
		else if (type == Category.Pumping) {
			return PumpingDatabase.getInstance();
		}
		else if (type == Category.Event) {
			return EventDatabase.getInstance();
		}
		else {
            AppLogger.logMessage("DatabaseRegistry: No entry database found for main type: " + type);
			return null;
		}
	}

	/**
	 * The only lookup that covers Measurement; EntryRouter.countEntries calls it for every
	 * category except Undefined.
	 */
	public EntryRepository getEntryStore(Category type) {
		if (type == Category.Food) {
			return FoodEntryDatabase.getInstance();
		}
		else if (type == Category.Sleeping) {
			return SleepingDatabase.getInstance();
		}
		else if (type == Category.Pumping) {
			return PumpingDatabase.getInstance();
		}
		else if (type == Category.Event) {
			return EventDatabase.getInstance();
		}
		else if (type == Category.Measurement) {
			return MeasurementDatabase.getInstance();
		}
		else {
            AppLogger.logMessage("DatabaseRegistry: No entry database found for main type: " + type);
			return null;
		}
	}
}
