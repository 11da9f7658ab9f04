/*
 * Holds a food item's id, name and int kind, and writes them as a four-field line with type code
 * 18. On import it saves a new item and records the old id to new id mapping in itemMap, which the
 * source and feeding imports read afterwards.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.NursingDefaults;
import fensano.application.nursing.exchange.CsvCodec;

import java.util.Map;

public class FoodItem {
	private long id = -1;
	private String name = "";
	private int kind = NursingDefaults.VISIBILITY_DEFAULT;

	public FoodItem(int id, String name, int iconId) {
		this.id = id;
		this.name = name;
		this.kind = iconId;
	}

	public String getName() { return this.name; }
	public long getId() { return this.id; }
	public int getKind() { return this.kind; }

	public String serialize() {
		return CsvCodec.quoteInt(18) + ";" +
				CsvCodec.quoteLong(this.id) + ";" +
				CsvCodec.quoteString(this.name) + ";" +
				CsvCodec.quoteInt(this.kind) + "\n";
	}

	/**
	 * Lines of any length other than four are skipped without touching itemMap.
	 */
	public static void parseFoodItem(Map<Long, Long> itemMap, String[] entry) {
		if (entry.length != 4)
			return;
		Long oldId = Long.parseLong( CsvCodec.unmaskFields( entry[1])); 
		String name = CsvCodec.unmaskFields(entry[2]);
		int iconId = Integer.parseInt( CsvCodec.unmaskFields( entry[3]));

		long id = FoodEntryDatabase.getInstance().saveItem(
				-1,
				name,
				iconId
		);
		itemMap.put( oldId, id );
	}
}
