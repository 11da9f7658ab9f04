/*
 * Holds one profile entry of kind Measurement whose weight, height and head circumference are
 * nullable Doubles, so each may be absent; the id is passed twice to the base record.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.model.EntryKind;

import java.util.Date;

public class MeasurementRecord extends BaseRecord {
	public Double weight;
	public Double height;
	public Double headCircumference;

	public MeasurementRecord(long id, long profileId, Date time, Double weight, Double height, Double headCircumference) {
		super(id, profileId, time, EntryKind.Measurement, id);
		this.weight = weight;
		this.height = height;
		this.headCircumference = headCircumference;
	}
}
