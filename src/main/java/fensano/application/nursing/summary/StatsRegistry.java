package fensano.application.nursing.summary;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.summary.handlers.FeedingHandler;
import fensano.application.nursing.summary.handlers.FoodHandler;
import fensano.application.nursing.summary.handlers.NursingHandler;
import fensano.application.nursing.summary.handlers.PumpingHandler;
import fensano.application.nursing.summary.handlers.RecordHandler;
import fensano.application.nursing.summary.handlers.SleepingHandler;
import fensano.application.nursing.summary.types.BreastfeedingType;
import fensano.application.nursing.summary.types.CryingType;
import fensano.application.nursing.summary.types.EntryType;
import fensano.application.nursing.summary.types.FormulaDurationType;
import fensano.application.nursing.summary.types.FormulaType;
import fensano.application.nursing.summary.types.MothermilkDurationType;
import fensano.application.nursing.summary.types.MothermilkType;
import fensano.application.nursing.summary.types.NursingLeftType;
import fensano.application.nursing.summary.types.NursingRightType;
import fensano.application.nursing.summary.types.PumpingDurationType;
import fensano.application.nursing.summary.types.PumpingType;
import fensano.application.nursing.summary.types.SleepingType;
import fensano.application.nursing.summary.types.WaterDurationType;
import fensano.application.nursing.summary.types.WaterType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central registry for stats records.
 */
public class StatsRegistry {
	/** Enabled flags. */
	private static Map<String, Boolean> enabledFlags = new HashMap<String, Boolean>();
	/** Index for initializing colors. */
	private static int colorIndex = 0;
	/** Recordings by name. */
	private Map<String, EntryType> recordsByName = new HashMap<String, EntryType>();
	/** Registered handlers. */
	private List<RecordHandler> handlers = new ArrayList<RecordHandler>();
	/** The wheel colors to use. */
	private int[] wheelColors = null;
	/** Current colors by name. */
	private Map<String, Integer> colorByName = new HashMap<String, Integer>();
	
	/**
	 * Initializes a new StatsRegistry instance.
	 */
	public StatsRegistry() {
		// add handlers
		handlers.add(new NursingHandler(this));
		// Each handler sees every entry and ignores the entry types it does not handle, so this
		// order only decides the order of addRecord calls for one entry.
		handlers.add(new FeedingHandler(this));
		handlers.add(new PumpingHandler(this));
		handlers.add(new SleepingHandler(this));
		handlers.add(new FoodHandler(this));
		
		// add records
		recordsByName.put("Nursing", new BreastfeedingType("Nursing"));
		// These names are the exact strings the handlers pass to getRecord. A name that does not
		// match returns null, and SummationResult.addRecord silently skips a null type.
		recordsByName.put("NursingLeft", new NursingLeftType("NursingLeft"));
		recordsByName.put("NursingRight", new NursingRightType("NursingRight"));
		recordsByName.put("FormulaDuration", new FormulaDurationType("FormulaDuration"));
		recordsByName.put("FormulaAmount", new FormulaType("FormulaAmount"));
		recordsByName.put("MothermilkDuration", new MothermilkDurationType("MothermilkDuration"));
		recordsByName.put("MothermilkAmount", new MothermilkType("MothermilkAmount"));
		recordsByName.put("WaterDuration", new WaterDurationType("WaterDuration"));
		recordsByName.put("WaterAmount", new WaterType("WaterAmount"));
		recordsByName.put("PumpingDuration", new PumpingDurationType("PumpingDuration", EntryKind.Pumping_Both));
		recordsByName.put("PumpingAmount", new PumpingType("PumpingAmount", EntryKind.Pumping_Both));
		recordsByName.put("PumpingLeftDuration", new PumpingDurationType("PumpingLeftDuration", EntryKind.Pumping_Left));
		recordsByName.put("PumpingLeftAmount", new PumpingType("PumpingLeftAmount", EntryKind.Pumping_Left));
		recordsByName.put("PumpingRightDuration", new PumpingDurationType("PumpingRightDuration", EntryKind.Pumping_Right));
		recordsByName.put("PumpingRightAmount", new PumpingType("PumpingRightAmount", EntryKind.Pumping_Right));
		recordsByName.put("Sleeping", new SleepingType("Sleeping"));
		recordsByName.put("Crying", new CryingType("Crying"));
	}	
	
	/**
	 * Gets the record with the specified name.<br>
	 * 
	 * @param name The name of the record to get.
	 * @return The EntryType instance.
	 */
	public EntryType getRecord(String name) {
		// Returns null for a name that was never registered.
		return recordsByName.get(name);
	}
	
	/**
	 * Gets the handlers.<br>
	 * 
	 * @return The collection of record handlers.
	 */
	public Collection<RecordHandler> getHandlers() {
		// Returns the live list, not a copy, so changes made by a caller affect every later
		// summary that uses this registry.
		return this.handlers;
	}
	
	/**
	 * Sets the enabled value for a record.<br>
	 * 
	 * @param record The record to modify.
	 * @param value The new enabled value
	 */
	public void setEnabled(EntryType record, boolean value) {
		// The flags map is static, so a flag set through one registry is seen by every
		// StatsRegistry instance.
		enabledFlags.put(record.getName(), value);
	}
	
	/**
	 * Gets the enabled value for a record.<br>
	 * 
	 * @param name The name of the record to get the value for.
	 * @return The enabled value. The default is true.
	 */
	public boolean isEnabled(String name) {
		// A name that has never been set counts as enabled.
		if (enabledFlags.containsKey(name)) {
			return enabledFlags.get(name).booleanValue();
		} else {
			return true;
		}
	}
	
	/**
	 * Gets the current color for a record.<br>
	 * 
	 * @param name The name of the record to return the color for.
	 * @return The color to use for the record.
	 */
	public int getColor(String name) {
		// The first request for a name takes the next wheel color and keeps it, so the same name
		// keeps the same color for the life of this registry.
		int result;
		if (colorByName.containsKey(name)) {
			result = colorByName.get(name).intValue();
		} else {
			result = this.nextWheelColor();
			colorByName.put(name, result);
		}			
		return result;
	}
	
	/**
	 * Return a wheel color (next in sequence).<br>
	 * 
	 * @return The next wheel color.
	 */
	private int nextWheelColor() {
		// The application context must be available at this point. Resources are fetched on every
		// call but only read into the array once per instance.
		Resources resources = MyApplication.getAppContext().getResources();
		if (wheelColors == null) {
			// The twelve wheel colors are loaded in a fixed shuffled order, not 0 to 11, and
			// handed out in that order.
			wheelColors = new int[12];
			wheelColors[0] = resources.getColor(R.color.Color_Wheel_Color_0);
			wheelColors[1] = resources.getColor(R.color.Color_Wheel_Color_6);
			wheelColors[2] = resources.getColor(R.color.Color_Wheel_Color_2);
			wheelColors[3] = resources.getColor(R.color.Color_Wheel_Color_10);
			wheelColors[4] = resources.getColor(R.color.Color_Wheel_Color_9);
			wheelColors[5] = resources.getColor(R.color.Color_Wheel_Color_5);
			wheelColors[6] = resources.getColor(R.color.Color_Wheel_Color_4);
			wheelColors[7] = resources.getColor(R.color.Color_Wheel_Color_11);
			wheelColors[8] = resources.getColor(R.color.Color_Wheel_Color_7);
			wheelColors[9] = resources.getColor(R.color.Color_Wheel_Color_1);
			wheelColors[10] = resources.getColor(R.color.Color_Wheel_Color_8);
			wheelColors[11] = resources.getColor(R.color.Color_Wheel_Color_3);
		}
		
		// colorIndex is static while wheelColors belongs to the instance. The sequence therefore
		// continues across registries and wraps to the first color after the twelfth.
		if (colorIndex >= wheelColors.length) {
			colorIndex = 0;
		}
		
		int result = wheelColors[colorIndex];
		colorIndex++;
		
		return result;		
	}
}
