/*
 * Maps PercentileTable's percentile ids to resource ids through reflection.
 */
package fensano.application.nursing.measurement.standards;

import fensano.application.nursing.ResourceIds;

import java.lang.reflect.Field;

public class HeadGirlStandard extends PercentileTable {
    @Override
    protected int lookupValue(String id)
            throws IllegalAccessException, NoSuchFieldException {
        // The id perc_3 resolves to the static field who_age_head_girl_perc_3; an unknown name
        // throws NoSuchFieldException.
        Field f = ResourceIds.WhoPercentileIds.class.getField("who_age_head_girl_" + id);
        return f.getInt(null);
    }
}
