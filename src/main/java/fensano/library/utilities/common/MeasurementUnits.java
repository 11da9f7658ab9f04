/*
 * Converts and formats measurements between metric values and the unit the user chose for each
 * kind: weight, volume, length and head. The singleton registers itself with Settings2 when
 * created, and its Refreshable callback updateLayout reads the four unit choices and passes the
 * refresh on to one optional listener. Methods named normalizeX with primitive arguments turn
 * imperial input into metric. The normalizeXValue methods turn metric values into the display
 * unit. formatMeasurement, splitWeight and toWeightUnit build on those display conversions.
 */
package fensano.library.utilities.common;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.application.nursing.navigation.options.Settings2;

public class MeasurementUnits implements Refreshable {

	private static MeasurementUnits instance = null; 
	
	/**
	 * Flags default to metric until updateLayout reads the settings during getInstance.
	 */
	private boolean weightMetric = true;
	private boolean volumeMetric = true;
	private boolean lengthMetric = true;
	private boolean headMetric = true;
	/**
	 * Holds a single listener; setListener replaces any previous one.
	 */
	private Refreshable listener = null;
	
	/**
	 * Synchronized so that only one instance is created and registered; updateLayout runs right
	 * after registration, so the flags reflect settings before the first caller gets the instance.
	 */
	public static synchronized MeasurementUnits getInstance() {
		if (instance == null) {
			instance = new MeasurementUnits();
			Settings2.getInstance().addListener(instance);
			instance.updateLayout();
		}
		return instance;
	}
	
	private MeasurementUnits() {
	}

	/**
	 * Entered ounces become grams at 28.35 g per ounce; metric input is returned unchanged.
	 */
	public double normalizeWeight(double value) {
		if (!weightMetric) value = ouncesToGrams(value);
		return value;
	}
	
	public double normalizeLength(double value) {
		if (!lengthMetric) value = inchesToCm(value);
		return value;
	}
	
	public Double normalizeHead(double value) {
		if (!headMetric) value = inchesToCm(value);
		return value;
	}
	
	/**
	 * Volume uses its own factor of 28.4130742 per ounce, not the 28.35 used for weight.
	 */
	public double normalizeVolume(double value) {
		if (!volumeMetric) value = ouncesToGramsUk(value);
		return value;
	}

	/**
	 * Null passes through; otherwise grams become ounces when weight is imperial.
	 */
	public Double normalizeWeightValue(Double value) {
		if (value == null) {
			return null;
		}
		if (!weightMetric) return gramsToOunces(value);
		return value;
	}

	@Override
	public void updateLayout() {
		// Each unit counts as metric only when its setting equals Settings2.UnitMetric; any other
		// value counts as imperial.
		weightMetric = Settings2.getInstance().getInt("WeightUnit") == Settings2.UnitMetric;
		volumeMetric = Settings2.getInstance().getInt("VolumeUnit") == Settings2.UnitMetric;
		lengthMetric = Settings2.getInstance().getInt("LengthUnit") == Settings2.UnitMetric;
		headMetric = Settings2.getInstance().getInt("HeadUnit") == Settings2.UnitMetric;
		if (listener != null) listener.updateLayout();
	}

	/**
	 * A null value or an unhandled type gives an empty string.
	 */
	public String formatMeasurement(Double value, MeasurementType type) {
		if (value == null) return "";
		String str;
		Resources res = MyApplication.getAppContext().getResources();
		if (type == MeasurementType.Weight) {
			double weight = normalizeWeightValue(value);
			if (weightMetric) {
				// Metric weight switches to kilograms at 10000 g, so 12500 g is formatted as 12.5
				// with the kg label while 9999 g keeps the g label.
				if (Math.abs(weight) < 10000) {
					str = TextFormatter.getFixedFormat().format(weight) + " " + res.getString(R.string.label_weight_g);
				}
				else {
					str = TextFormatter.getFixedFormat().format(weight / 1000.0) + " " + res.getString(R.string.label_weight_kg);
				}
			}
			else {
				String lb = res.getString(R.string.label_weight_lb);
				// Here weight is already in ounces: 3000 g is about 105.82 oz, which gives 6 whole
				// pounds and 9.82 oz; the ounce part is left out when it is exactly zero.
				int lbs = (int)(weight / 16.0);
				String oz = res.getString(R.string.label_oz);
				double ozs = weight - (lbs * 16);
				str = lbs + " " + lb + (ozs == 0 ? "" : " " + TextFormatter.getFixedFormat().format(ozs) + " " + oz);
			}
		}
		else if (type == MeasurementType.Length) {
			str = TextFormatter.getFixedFormat().format(normalizeLengthValue(value)) + " " + 
					(lengthMetric ? res.getString(R.string.label_length_cm) : res.getString(R.string.label_length_in));
		}
		else if (type == MeasurementType.Pumping) {
			str = TextFormatter.getFixedFormat().format(normalizeVolumeValue(value)) + " " + 
					(volumeMetric ? res.getString(R.string.label_volume_ml) : res.getString(R.string.label_oz));
		}
		else if (type == MeasurementType.Head) {
			str = TextFormatter.getFixedFormat().format(normalizeHeadValue(value)) + " " + 
					(headMetric ? res.getString(R.string.label_length_cm) : res.getString(R.string.label_length_in));
		}
		else {
			str = "";
		}
		return str;
	}

	public Double normalizeLengthValue(Double value) {
		if (value == null) {
			return null;
		}
		if (!lengthMetric) return cmToInches(value);
		return value;
	}

	public Double normalizeHeadValue(Double value) {
		if (value == null) {
			return null;
		}
		if (!headMetric) return cmToInches(value);
		return value;
	}

	public Double normalizeVolumeValue(Double value) {
		if (value == null) {
			return null;
		}
		if (!volumeMetric) return gramsToOuncesUk(value);
		return value;
	}

	/**
	 * Splits into whole large units and the remainder in small units: metric 3250 g gives count 3
	 * (kg) and total 250 (g), and imperial uses 16 oz per pound.
	 */
	public Tally splitWeight(double grams) {
		double value = normalizeWeightValue(grams);
		int units = weightMetric ? 1000 : 16;
		Tally res = new Tally();
		res.count = (int)(value / units);
		res.total = value - (res.count * units);
		return res; 
	}
	
	/**
	 * Reverses splitWeight: upper times 1000 or 16 plus lower, converted back to grams, so
	 * imperial 6 and 9.82 gives 105.82 oz, about 3000 g.
	 */
	public double combineWeight(double upper, double lower) {
		double value = upper;
		value *= (weightMetric ? 1000 : 16); 
		value += lower;
		return normalizeWeight(value);
	}

	public boolean isWeightMetric() {
		return weightMetric;
	}

	public boolean isLengthMetric() {
		return lengthMetric;
	}

	public boolean isHeadMetric() {
		return headMetric;
	}

	/**
	 * Gives grams in kilograms or pounds, so 2500 g gives 2.5 when metric.
	 */
	public double toWeightUnit(double grams) {

		double value = normalizeWeightValue(grams);
		return weightMetric ? value / 1000.0 : value / 16.0;
	}

	public void setListener(Refreshable l) {
		listener = l;
	}

	public void clearListener(Refreshable l) {
		listener = null;
	}
	
	// conversion

	private double cmToInches(double value) {
		return value / 2.54;
	}

	private double inchesToCm(double value) {
		return value * 2.54;
	}

	private double ouncesToGrams(double value) {
		return value * 28.35;
	}

	private double gramsToOunces(double value) {
		return value / 28.35;
	}

	private double gramsToOuncesUk(double value) {
		return value / 28.4130742;
	}
	
	public double ouncesToGramsUk(double value) {
		return value * 28.4130742;
	}
	
	public String getVolumeUnitLabel() {
		return 	volumeMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_volume_ml) :
			MyApplication.getAppContext().getResources().getString(R.string.label_oz);
	}
	
	public String getVolumeTitle() {
		return 	volumeMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_volume_metric) :
			MyApplication.getAppContext().getResources().getString(R.string.label_volume_imperial);
	}

	public String getLengthTitle() {
		return 	lengthMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_length_metric) :
			MyApplication.getAppContext().getResources().getString(R.string.label_length_imperial);
	}

	/**
	 * Head shares the length titles but picks between them with its own flag.
	 */
	public String getHeadTitle() {
		return 	headMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_length_metric) :
			MyApplication.getAppContext().getResources().getString(R.string.label_length_imperial);
	}

	public String getWeightTitle() {
		return 	weightMetric ? MyApplication.getAppContext().getResources().getString(R.string.label_weight_metric) :
			MyApplication.getAppContext().getResources().getString(R.string.label_weight_imperial);
	}
	
}
