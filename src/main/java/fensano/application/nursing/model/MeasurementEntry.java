/*
 * Represents one dated measurement with three optional values and converts it to and from a
 * six-field line with type code 12. The single date serves as both start and end time. getValue
 * and setValue pick one of the three values by MeasurementType. Import saves a new
 * MeasurementRecord with id -1, the profile id mapped through oldIdToIdMap, and sync turned off.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.database.MeasurementDatabase;
import fensano.application.nursing.database.MeasurementRecord;
import fensano.application.nursing.exchange.CsvCodec;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;
import java.util.Map;

/**
 * A measurement entry with optional weight, length and head values.
 */
public class MeasurementEntry extends Entry {
	private Date date = null;
	/**
	 * These are boxed and nullable: null marks a value that was not taken, and getValue passes
	 * that null through.
	 */
	private Double weight = null;
	private Double length = null;
	private Double head = null;
	private long id = -1;

	/**
	 * The profile id is also stored as id, while getKey returns the row id.
	 */
	public MeasurementEntry(long rowId, long profileId, Date date, Double weight, Double length, Double head) {
		super(rowId, profileId, EntryKind.Measurement);
		this.date = date;
		this.weight = weight;
		this.length = length;
		this.head = head;
		this.id = profileId;
	}

	/**
	 * Double objects are immutable and the setters replace references, so later changes to either
	 * the copy or the original do not affect the other.
	 */
	public MeasurementEntry(MeasurementEntry entryToCopy) {
		super(entryToCopy);
		this.date = entryToCopy.date;
		this.weight = entryToCopy.weight;
		this.length = entryToCopy.length;
		this.head = entryToCopy.head;
		this.id = entryToCopy.id;
	}

	@Override
	public Date getStartTime() { return date; }

	/**
	 * The end is the same date as the start, so the entry spans no time.
	 */
	@Override
	public Date getEndTime() {	return date; }

	public Date getMeasurementDate() {
		return date;
	}

	public void setDate(Date value) {
		date = value;
	}

	/**
	 * Six fields, matching parseMeasurement. Absent values go through quoteNullableDouble so they read
	 * back as null.
	 */
	@Override
	public String serialize() {
		return CsvCodec.quoteInt(12) + ";" +
				CsvCodec.quoteString(DateHelper.getInstance().formatDateTimeSeconds(getStartTime())) + ";" +
				CsvCodec.quoteLong(getProfileId()) + ";" +
				CsvCodec.quoteNullableDouble(weight) + ";" +
				CsvCodec.quoteNullableDouble(length) + ";" +
				CsvCodec.quoteNullableDouble(head) + "\n";
	}

	@Override
	public String getDescription() {
		return MyApplication.getAppContext().getResources().getString( fensano.application.nursing.R.string.label_addon_measurement )
				+ " " + DateHelper.getInstance().formatDate( getStartTime() );
	}

	@Override
	public long getKey() {
		return this.rowId;
	}

	@Override
	public Entry copy() {
		return new MeasurementEntry(this);
	}

	public void setWeight(Double value) { this.weight = value; }
	public void setLength(Double value) { this.length = value; }
	public void setHead(Double value) { this.head = value; }

	public Double getWeight() { return weight; }
	public Double getLength() { return length; }
	public Double getHead() { return head; }

	/**
	 * Expects exactly six fields: type, date, profile id, weight, length and head. The old profile
	 * id must be in oldIdToIdMap, or unboxing the null result throws NullPointerException.
	 */
	public static void parseMeasurement(Map<Long, Long> oldIdToIdMap, String[] entry) {
		if (entry.length != 6)
			return;

		Date day = DateHelper.getInstance().parseImportDate( CsvCodec.unmaskFields(entry[1] ));
		long oldProfileId = Long.parseLong( CsvCodec.unmaskFields(entry[2] ));
		long profile_id = oldIdToIdMap.get( oldProfileId );
		Double weight = CsvCodec.parseNullableDouble(entry[3]);
		Double length = CsvCodec.parseNullableDouble(entry[4]);
		Double head = CsvCodec.parseNullableDouble(entry[5]);
		MeasurementDatabase.getInstance().saveEntry( new MeasurementRecord( -1, profile_id, day, weight, length, head ), false );
	}

	/**
	 * Any other type, including null, returns null.
	 */
	public Double getValue(MeasurementType type) {
		return type == MeasurementType.Weight ? weight
				: type == MeasurementType.Length ? length
					: type == MeasurementType.Head ? head
					: null;
	}

	/**
	 * Any other type, including null, leaves all three values unchanged.
	 */
	public void setValue(MeasurementType type, Double value) {
		if (type == MeasurementType.Weight) {
			this.weight = value;
		} else if (type == MeasurementType.Length) {
			this.length = value;
		} else if (type == MeasurementType.Head) {
			this.head = value;
		}
	}
}
