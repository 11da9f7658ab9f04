/*
 * Holds a food source's id, name, int kind and a linked value, writes them as a five-field line
 * with type code 19, and imports such a line back as a new row. The import translates the linked
 * value through the item map, so food items must be parsed before sources. It then records the old
 * to new source id for importFeeding.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.NursingDefaults;
import fensano.application.nursing.exchange.CsvCodec;

import java.util.Map;

public class FoodSource {
	private final long id;
	private int kind = NursingDefaults.VISIBILITY_DEFAULT;
	private String name = "";
	/**
	 * Written as the fifth field, and read back by parseFoodSource as an old item id.
	 */
	private long sourceValue = -1;

	public FoodSource(long id, long value, String name, int iconId) {
		this.id = id;
		this.name = name;
		this.kind = iconId;
		this.sourceValue = value;
	}

	public String getName() {return this.name;}

	public long getId() {
		return this.id;
	}

	public String serialize() {
		return CsvCodec.quoteInt(19) + ";" +
				CsvCodec.quoteLong(this.id) + ";" +
				CsvCodec.quoteString(this.name) + ";" +
				CsvCodec.quoteInt(this.kind) + ";" +
				CsvCodec.quoteLong(this.sourceValue) + "\n";
	}

	public static void parseFoodSource(Map<Long, Long> itemTranslationMap, Map<Long, Long> translationMap, String[] entry) {
		if (entry.length != 5)
			return;
		long oldId = Long.parseLong(CsvCodec.unmaskFields(entry[1]));
		String name = CsvCodec.unmaskFields(entry[2]);
		int iconId = Integer.parseInt(CsvCodec.unmaskFields(entry[3]));
		long oldItemId = Long.parseLong(CsvCodec.unmaskFields(entry[4]));

		// A missing old item id makes get return null, and unboxing that into a long throws
		// NullPointerException.
		long itemId = itemTranslationMap.get(oldItemId);
		long id = FoodEntryDatabase.getInstance().saveUnit(
				-1,
				name,
				iconId,
				itemId
		);

		translationMap.put(oldId, id);
	}
}
