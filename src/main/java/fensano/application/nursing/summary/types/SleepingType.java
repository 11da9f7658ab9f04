/*
 * Sleep time, with a string-resource label and sums shown as whole seconds of duration. Its color
 * is the dimmed Sleeping theme color.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

public class SleepingType extends EntryType {

    public SleepingType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_sleeping);
    }

    @Override
    public String formatValue(double sum) {
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        // Looked up once through resolveTypeId, then reused from cachedTypeId.
        return resolveTypeId(EntryKind.Sleeping);
    }
}
