/*
 * Holds five growth percentile curves as maps from list position to value, and the graph view
 * reads each position as an age in days. The constructor fills each map from a resource that the
 * subclass's lookupValue finds for the ids perc_3, perc_15, perc_50, perc_85 and perc_97.
 */
package fensano.application.nursing.measurement.standards;

import android.content.res.Resources;
import android.util.TypedValue;

import fensano.application.nursing.MyApplication;

import java.util.HashMap;
import java.util.Map;

public abstract class PercentileTable {
    
    public Map<Integer, Double> percentile3 = new HashMap<Integer, Double>();
    public Map<Integer, Double> percentile15 = new HashMap<Integer, Double>();
    public Map<Integer, Double> percentile50 = new HashMap<Integer, Double>();
    public Map<Integer, Double> percentile85 = new HashMap<Integer, Double>();
    public Map<Integer, Double> percentile97 = new HashMap<Integer, Double>();
    
    public PercentileTable() {
        loadPercentile(3, percentile3);
        loadPercentile(15, percentile15);
        loadPercentile(50, percentile50);
        loadPercentile(85, percentile85);
        loadPercentile(97, percentile97);
    }

	public void loadPercentile(int perc, Map<Integer, Double> data) {
	    Resources resources = MyApplication.getAppContext().getResources();
	    // Failures are printed, not thrown. A missing field leaves the map empty, and because
	    // NumberFormatException is an IllegalArgumentException, a bad number keeps only the values
	    // before it.
	    try {
	        int id = lookupValue("perc_"+perc);
		    TypedValue value = new TypedValue();
		    resources.getValue(id, value, true);
		    
		    // The resource text is split on semicolons; for example, "2.5;2.6" gives {0: 2.5, 1:
		    // 2.6}.
		    String[] values = value.coerceToString().toString().split(";");
		    for (int i = 0; i < values.length; i++) {
			    data.put(i, Double.parseDouble(values[i]));
		    }
            
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
	}

    /**
     * Returns the resource id for an id such as perc_50.
     */
    abstract protected int lookupValue(String id)
            throws IllegalAccessException, NoSuchFieldException;
}
