/*
 * Models a timed breastfeeding session whose kind names the side, and moves it to and from
 * semicolon-separated lines. serialize writes a seven-field record with type code 5, while the two
 * import methods read shorter shapes: a four-field line and a bare line without a type field. Both
 * importers request a new food composite group for each line and attach the entry to the first
 * profile, creating it if needed. They then save an IntervalRecord with id -1 and sync turned off.
 */
package fensano.application.nursing.model;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.FoodCompositeDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.exchange.CsvCodec;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;

public class BreastfeedingEntry extends TimedEntry {

	public BreastfeedingEntry(long idIn, long profileId, Date startTime, Date endTime, EntryKind kind, long compositionId) {
		super(idIn, profileId, startTime, endTime, kind, compositionId);
	}

	/**
	 * Copies go through TimedEntry's copy constructor, since this class adds no fields of its own.
	 */
	public BreastfeedingEntry(BreastfeedingEntry entryToCopy) {
		super(entryToCopy);
	}

	@Override
	public Entry copy() {
		return new BreastfeedingEntry(this);
	}

	@Override
	public long getId() {
		return rowId;
	}

	/**
	 * Only the left and right nursing kinds get a label; any other kind yields an empty string, so
	 * getDescription then ends with a single trailing space.
	 */
	public String getSideLabel() {
		Resources resources = MyApplication.getAppContext().getResources();
		return kind == EntryKind.Nursing_Left ? resources.getString(R.string.label_left) :
				kind == EntryKind.Nursing_Right ? resources.getString(R.string.label_right) :
						"";
	}

	@Override
	protected int typeCode() { return 5; };

	/**
	 * Seven fields: type 5, start, end, side code, composite id, its record names and profile id.
	 */
	@Override
	public String serialize() {
		return CsvCodec.quoteInt(5) + ";" +
				CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getStartTime())) + ";" +
				CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getEndTime())) + ";" +
				CsvCodec.quoteInt(getKind().getCode()) + ";" +
				CsvCodec.quoteLong(getKey()) + ";" +
				CsvCodec.quoteString(CsvCodec.joinRecordNames(getKey(), Category.Food)) + ";" +
				CsvCodec.quoteLong(getProfileId()) + "\n";
	}

	/**
	 * Expects exactly four fields (type, begin, end, side code) and silently skips lines of any
	 * other length. Fields are parsed as they stand, without CsvCodec.unmaskFields, and a
	 * non-numeric side code makes Integer.parseInt throw NumberFormatException.
	 */
	public static void importBreastfeeding(String[] entry) {
		if (entry.length != 4)
			return;
		Date beginTime     = DateHelper.getInstance().parseImportDate( entry[1] );
		Date endTime       = DateHelper.getInstance().parseImportDate( entry[2] );
		EntryKind sideType = EntryKind.fromCode( Integer.parseInt( entry[3] ));

		// A new group is requested for every imported line, because the input carries no composite
		// id to reuse.
		long compositeId = FoodCompositeDatabase.getInstance().createGroup();
		long repoId = DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId();

		FoodEntryDatabase.getInstance().saveEntry(new IntervalRecord(-1, repoId, beginTime, endTime, sideType, compositeId), false);
	}

	/**
	 * Imports an entry whose fields start at index 0, without a type field.
	 *
	 * @param entry The fields of the input line
	 */
	public static void importBreastfeedingNoSource(String[] entry) {
		// Fields past index 2 are ignored, and a line with fewer than three fields makes the array
		// access throw.
		Date beginTime     = DateHelper.getInstance().parseImportDate(entry[0]);
		Date endTime       = DateHelper.getInstance().parseImportDate(entry[1]);
		EntryKind sideType = EntryKind.fromCode( Integer.parseInt(entry[2]));

		long compositeId = FoodCompositeDatabase.getInstance().createGroup();
		long repoId = DatabaseRegistry.getInstance().getSqlDatabase().getOrCreateFirstProfile(false).getId();

		FoodEntryDatabase.getInstance().saveEntry(new IntervalRecord(-1, repoId, beginTime, endTime, sideType, compositeId), false);
	}

	@Override
	public String toString() {
		return this.getId() + " - " + DateHelper.getInstance().formatDateTimeSeconds(this.startTime) + " - " + DateHelper.getInstance().formatDateTimeSeconds(this.endTime) + " Breast: " + kind + " - CompId: " + this.getKey();
	}

	@Override
	public String getDescription() {
		return MyApplication.getAppContext().getResources().getString( R.string.label_breastfeeding )
				+ " " + DateHelper.getInstance().formatDateTime( getStartTime() )
				+ " - " + DateHelper.getInstance().formatDateTime( getEndTime() )
				+ " " + getSideLabel();
	}

	@Override
	public boolean equals(Object o) {
		// Rejecting other types first means only two BreastfeedingEntry objects ever reach the
		// inherited comparison.
		if (!(o instanceof BreastfeedingEntry)) {
			return false;
		}
		return super.equals(o);
	}
}
