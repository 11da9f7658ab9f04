/*
 * Represents a feeding with a food item, a source, an amount and a composition id, and converts it
 * to and from semicolon-separated lines. serialize writes a ten-field record with type code 17,
 * and importFeeding reads that exact shape back. The other import methods accept shorter shapes
 * that carry names instead of ids. The imports that use id maps need profiles, food items and food
 * sources to be parsed first, so that their old-to-new ids are already in the maps. Every import
 * saves with id -1 and sync turned off.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.FoodCompositeDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.exchange.CsvCodec;
import fensano.application.nursing.exchange.ExportImportManager;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.layout.items.SummaryKey;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.TextFormatter;

import java.util.Date;
import java.util.Map;

public class FeedingEntry extends TimedEntry {
	/**
	 * Resolved once when the class loads and used by importFeeding; the other import methods call
	 * getInstance again.
	 */
	private static FoodEntryDatabase repository = FoodEntryDatabase.getInstance();

	private FoodSource foodSource = null;
	private FoodItem foodItem = null;
	private double amount = 0;

	/**
	 * Kept alongside the value passed to TimedEntry; getKey returns this field, so serialize and
	 * the copy constructor read it through getKey.
	 */
	private long compositionId = -1;

	MeasurementUnits formatter = MeasurementUnits.getInstance();

	public FeedingEntry(long rawId, EntryKind kind, long profileId, Date startTime, Date endTime, FoodItem foodItem, FoodSource foodSource, double amount, long compositeId) {
		super(rawId, profileId, startTime, endTime, kind, compositeId);
		this.foodItem = foodItem;
		this.foodSource = foodSource;
		this.amount = amount;
		this.compositionId = compositeId;
	}

	public FeedingEntry(FeedingEntry entryToCopy) {
		super(entryToCopy);
		this.foodItem = entryToCopy.getFoodItem();
		this.foodSource = entryToCopy.getFoodSource();
		this.amount = entryToCopy.getAmount();
		this.compositionId = entryToCopy.getKey();
	}

	@Override
	public Entry copy() {
		return new FeedingEntry(this);
	}

	public Date getRawEndTime() {
		return super.getEndTime();
	}

	/**
	 * An entry with no end time reports its start time as its end, so serialize writes the start
	 * time in both date fields; getRawEndTime still exposes the null.
	 */
	@Override
	public Date getEndTime() {
		return (super.getEndTime() == null) ? getStartTime() : super.getEndTime();
	}

	/**
	 * Solid food shows the source's name, or "" when no source is set; every other kind shows the
	 * volume unit label instead.
	 */
	public String getFoodDescription() {
		return (kind == EntryKind.Feeding_Food) ? (foodSource == null) ? "" : foodSource.getName() : formatter.getVolumeUnitLabel();
	}

	public double getAmount() { return amount; }

	public void setFoodItem(FoodItem item) { this.foodItem = item; };
	public FoodItem getFoodItem() { return this.foodItem; }

	/**
	 * Food and formula kinds show the item name, or "" when no item is set; other kinds show the
	 * kind's own feeding label.
	 */
	public String getDetails() {
		return ((kind == EntryKind.Feeding_Food) ||(kind == EntryKind.Feeding_Formula)) ?
					(this.foodItem==null) ? "" : this.foodItem.getName() :
					kind.getFeedingLabel();
	}

	public void setFoodSource(FoodSource source) { this.foodSource = source; };

	public FoodSource getFoodSource() { return this.foodSource; }

	public void setAmount(double amount) { this.amount = amount; }

	/**
	 * The field order is type 17, start, end, item id, source id, amount, composite id, its record
	 * names, profile id and kind code, and importFeeding reads the same positions. foodItem and
	 * foodSource must both be non-null, since their ids are read directly. The amount goes through
	 * Double.toString, so 120.0 is written as "120.0", which Double.parseDouble reads back
	 * exactly.
	 */
	@Override
	public String serialize() {
		return CsvCodec.quoteInt(17) + ";" +
				CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getStartTime())) + ";" +
				CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getEndTime())) + ";" +
				CsvCodec.quoteLong(this.foodItem.getId()) + ";" +
				CsvCodec.quoteLong(this.foodSource.getId()) + ";" +
				CsvCodec.quoteString(Double.toString(getAmount())) + ";" +
				CsvCodec.quoteLong(getKey()) + ";" +
				CsvCodec.quoteString(CsvCodec.joinRecordNames(getKey(), Category.Food)) + ";" +
				CsvCodec.quoteLong(getProfileId()) + ";" +
				CsvCodec.quoteInt(getKind().getCode()) + "\n";
	}

	/**
	 * Each old profile, item and source id must be a key in its map; a missing key makes get
	 * return null, and unboxing that into a long throws NullPointerException. Only a bad amount is
	 * caught: it is logged and the line is skipped. Bad ids or a bad kind code throw instead.
	 */
	public static void importFeeding(Map<Long, Long> oldIdToIdMap, Map<Long, Long> itemIdMap, Map<Long, Long> sourceIdMap, String[] entry) {
		if (entry.length != 10)
			return;

		Date beginTime = DateHelper.getInstance().parseImportDate( CsvCodec.unmaskFields(entry[1] ));
		Date endTime = DateHelper.getInstance().parseImportDate( CsvCodec.unmaskFields(entry[2] ));
		long oldItemId = Long.parseLong( CsvCodec.unmaskFields(entry[3] ));
		long itemId = itemIdMap.get( oldItemId );

		long oldSourceId = Long.parseLong( CsvCodec.unmaskFields(entry[4] ));
		long sourceId = sourceIdMap.get( oldSourceId );

		double amountValue = 0;
		try {
			amountValue = Double.parseDouble(CsvCodec.unmaskFields(entry[5]));
		} catch (NumberFormatException e) {
			AppLogger.reportError("FeedingEntry", e.getLocalizedMessage());
			return;
		}

		long oldCompositeId = Long.parseLong( CsvCodec.unmaskFields(entry[6]));
		String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(entry[7] ));
		long oldProfileId = Long.parseLong( CsvCodec.unmaskFields(entry[8] ));
		long profileId = oldIdToIdMap.get( oldProfileId );
		EntryKind kind = EntryKind.fromCode( Integer.parseInt( CsvCodec.unmaskFields(entry[9] )));

		// The old composite id and the record names written by serialize go to resolveId, and its
		// result becomes the composite id stored with the new row.
		long compositeId = ExportImportManager.getInstance().resolveId(
				oldCompositeId,
				names,
				Category.Food
		);

		repository.saveFeeding(
				-1,
				profileId,
				beginTime,
				endTime,
				itemId,
				sourceId,
				amountValue,
				compositeId,
				kind,
				false
		);
	}

	/**
	 * Nine-field shape that carries the source and item by name instead of by id, with an end time
	 * but no kind field; the kind is always Feeding_Food.
	 */
	public static void importFeedingWithDate(Map<Long, Long> oldIdToIdMap, String[] entry) {
		if (entry.length != 9)
			return;

		Date beginTime    = DateHelper.getInstance().parseImportDate( CsvCodec.unmaskFields(entry[1] ));
		Date endTime      = DateHelper.getInstance().parseImportDate( CsvCodec.unmaskFields(entry[2] ));
		String sourceName = CsvCodec.unmaskFields(entry[3] );
		String itemName   = CsvCodec.unmaskFields(entry[4] );

		double amountValue = 0;
		try {
			amountValue = Double.parseDouble( CsvCodec.unmaskFields(entry[5]));
		} catch (NumberFormatException e) {
			AppLogger.reportError("FeedingEntry", e.getLocalizedMessage());
			return;
		}

		long oldCompositeId = Long.parseLong( CsvCodec.unmaskFields(entry[6]));
		String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(entry[7] ));
		long oldProfileId = Long.parseLong( CsvCodec.unmaskFields(entry[8] ));
		long profileId = oldIdToIdMap.get( oldProfileId );

		long compositeId = ExportImportManager.getInstance().resolveId(
				oldCompositeId,
				names,
				Category.Food
		);

		EntryKind feedingType = EntryKind.Feeding_Food;

		FoodEntryDatabase.getInstance().saveFeedingByName(
				-1,
				profileId,
				beginTime,
				endTime,
				sourceName,
				itemName,
				amountValue,
				compositeId,
				feedingType,
				false
		);
	}

	/**
	 * Eight-field shape like importFeedingWithDate but without an end time, so the row is saved
	 * with a null end.
	 */
	public static void importFeedingWithoutEnd(Map<Long, Long> oldIdToIdMap, String[] entry) {
		if (entry.length != 8)
			return;

		Date beginTime    = DateHelper.getInstance().parseImportDate( CsvCodec.unmaskFields(entry[1] ));
		String sourceName = CsvCodec.unmaskFields(entry[2] );
		String itemName   = CsvCodec.unmaskFields(entry[3] );

		double amountValue = 0;
		try {
			amountValue = Double.parseDouble( CsvCodec.unmaskFields(entry[4]));
		} catch (NumberFormatException e) {
			AppLogger.reportError("FeedingEntry", e.getLocalizedMessage());
			return;
		}

		long oldCompositeId = Long.parseLong( CsvCodec.unmaskFields(entry[5]));
		String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(entry[6] ));
		long oldProfileId = Long.parseLong( CsvCodec.unmaskFields(entry[7] ));
		long profileId = oldIdToIdMap.get( oldProfileId );

		long compositeId = ExportImportManager.getInstance().resolveId(
				oldCompositeId,
				names,
				Category.Food
		);

		EntryKind feedingType = EntryKind.Feeding_Food;

		FoodEntryDatabase.getInstance().saveFeedingByName(
				-1,
				profileId,
				beginTime,
				null,
				sourceName,
				itemName,
				amountValue,
				compositeId,
				feedingType,
				false
		);
	}

	/**
	 * Five-field shape: type, begin, source name, item name and amount. The fields are used
	 * without unmasking, and each line gets a newly created composite group and the first profile.
	 */
	public static void importLegacyFeeding(String[] entry) {
		if (entry.length != 5)
			return;

		Date beginTime    = DateHelper.getInstance().parseImportDate( entry[1] );
		String sourceName = entry[2];
		String itemName   = entry[3];

		double amountValue = 0;
		try {
			amountValue = Double.parseDouble(entry[4]);
		} catch (NumberFormatException e) {
			AppLogger.reportError("FeedingEntry", e.getLocalizedMessage());
			return;
		}

		long compositeId = FoodCompositeDatabase.getInstance().createGroup();
		long profileId = DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId();
		EntryKind feedingType = EntryKind.Feeding_Food;

		FoodEntryDatabase.getInstance().saveFeedingByName(
				-1,
				profileId,
				beginTime,
				null,
				sourceName,
				itemName,
				amountValue,
				compositeId,
				feedingType,
				false
		);
	}

	/**
	 * Seven-field shape with names, amount, composite id and record names but no profile field, so
	 * the row is attached to the first profile.
	 */
	public static void importFeedingWithSource(String[] entry) {
		if (entry.length != 7)
			return;

		Date beginTime    = DateHelper.getInstance().parseImportDate( CsvCodec.unmaskFields(entry[1] ));
		String sourceName = CsvCodec.unmaskFields( entry[2] );
		String itemName   = CsvCodec.unmaskFields( entry[3] );

		double amountValue = 0;
		try {
			amountValue = Double.parseDouble( CsvCodec.unmaskFields(entry[4]));
		} catch (NumberFormatException e) {
			AppLogger.reportError("FeedingEntry", e.getLocalizedMessage());
			return;
		}

		// This is the id as stored in the input file; it is used only as the first argument to
		// resolveId below.
		long compositeId = Long.parseLong( CsvCodec.unmaskFields(entry[5]));
		String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(entry[6] ));

		long profileId = DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId();
		EntryKind feedingType = EntryKind.Feeding_Food;

		FoodEntryDatabase.getInstance().saveFeedingByName(
				-1,
				profileId,
				beginTime,
				null,
				sourceName,
				itemName,
				amountValue,
				ExportImportManager.getInstance().resolveId( compositeId, names, Category.Food ),
				feedingType,
				false
		);
	}

	@Override
	protected int typeCode() { return 17; }

	@Override
	public long getKey() {
		return this.compositionId;
	}

	@Override
	public boolean equals(Object o) {
		// Rejecting other types first means only two FeedingEntry objects ever reach the inherited
		// comparison.
		if (!(o instanceof FeedingEntry)) {
			return false;
		}
		return super.equals(o);
	}

	@Override
	public EntryKind getKind() { return this.kind; }

	/**
	 * Liquid kinds pass through normalizeVolumeValue for display, while other kinds show the
	 * stored amount unchanged.
	 */
	public double getDisplayAmount() {
		return (getKind().isLiquidFeed()) ?
				MeasurementUnits.getInstance().normalizeVolumeValue(getAmount()):
				getAmount();
	}

	@Override
	public String getDescription() {
		// Joins the feeding label, the start time, the details, the plain-formatted amount and the
		// unit or source name, separated by single spaces.
		return MyApplication.getAppContext().getResources().getString( R.string.label_feeding )
				+ " " + DateHelper.getInstance().formatDateTime( getStartTime() )
				+ " " + getDetails()
				+ " " + TextFormatter.getPlainFormat().format(getAmount())
				+ " " + getFoodDescription();
	}

	public int getThemeColor() {
		return ThemeColors.getInstance().getColor(getKind());
	}

	/**
	 * Maps an entry kind to its display category; other kinds fall back to food.
	 */
	public SummaryKey.DisplayCategory toDisplayCategory(EntryKind type) {
		return type == EntryKind.Feeding_Food ? SummaryKey.DisplayCategory.Food_Food :
				type == EntryKind.Feeding_Formula ? SummaryKey.DisplayCategory.Food_Formula :
					type == EntryKind.Feeding_Mothermilk ? SummaryKey.DisplayCategory.Food_Mothermilk :
						type == EntryKind.Feeding_Water ? SummaryKey.DisplayCategory.Food_Water :
							SummaryKey.DisplayCategory.Food_Food;
	}
}
