/*
 * Summary entry type for crying, with a string-resource label and sums formatted as whole seconds
 * of duration. Its color is the dimmed theme color for EntryKind.Crying.
 */
package fensano.application.nursing.summary.types;

import fensano.application.nursing.R;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

public class CryingType extends EntryType {

    public CryingType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        return resources.getString(R.string.label_crying);
    }

    @Override
    public String formatValue(double sum) {
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        // The dimmed color is looked up once and then served from cachedTypeId.
        return resolveTypeId(EntryKind.Crying);
    }
}
