/*
 * Right-side nursing time, with a legend label read through the application context and sums shown
 * as whole seconds of duration. Its color is the dimmed Nursing_Right theme color.
 */
package fensano.application.nursing.summary.types;

import android.content.Context;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

public class NursingRightType extends EntryType {

    public NursingRightType(String name) {
        super(name);
    }

    @Override
    public String getLabel() {
        Context context = MyApplication.getAppContext();
        return context.getString(R.string.label_legend_nursing_right);
    }

    @Override
    public String formatValue(double sum) {
        return DateHelper.formatDurationSeconds((int) sum, true);
    }

    @Override
    public int getTypeId() {
        // resolveTypeId keeps the color in cachedTypeId after the first call.
        return resolveTypeId(EntryKind.Nursing_Right);
    }
}
