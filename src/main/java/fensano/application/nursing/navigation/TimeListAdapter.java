package fensano.application.nursing.navigation;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.AbstractListAdapter;
import fensano.application.nursing.model.TimedEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

/**
 * Adapter that shows the start and stop time of a timed entry.
 */
public class TimeListAdapter extends AbstractListAdapter {

    /**
     * Supplies the start and end times shown in the two rows.
     */
    protected TimedEntry session = null;

    protected BaseActivity context = null;

    /**
     * True formats with formatDateTime, false with formatDate.
     */
    protected boolean compactFormat = true;

    /**
     * Create a new adapter for the given activity from context.
     *
     * @param context
     *            Used to access translations.
     */
    public TimeListAdapter(BaseActivity context, TimedEntry session, boolean compactFormat) {
        this.context = context;
        this.session = session;
        this.compactFormat = compactFormat;
    }

    @Override
    public int getCount() {
        // Fixed at two rows: position 0 is the start, position 1 the stop.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // No item objects back the rows; the values come straight from the session.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        Resources resources = context.getResources();
        // Convert 40 dp to pixels.
        int minHeight = ViewUtils.dpToPx(40.0);
        // The passed-in row view is replaced, never recycled.
        itemView = createRow(resources, position, minHeight, parent);
        return itemView;
    }

    protected View createRow(Resources resources, int position, int minHeight, ViewGroup parent) {
        View rowView = ThemeManager.getInstance().inflateLayout(R.layout.listitem_edit_text, parent, false);
        TextView label = (TextView) rowView.findViewById(R.id.Label);
        TextView value = (TextView) rowView.findViewById(R.id.Value);

        switch (position) {
        case 0: {
            label.setText(resources.getString(R.string.label_start) + ":");
            label.setMinHeight(minHeight);
            if (compactFormat) {
                value.setText(DateHelper.getInstance().formatDateTime(session.getStartTime()));
            } else {
                value.setText(DateHelper.getInstance().formatDate(session.getStartTime()));
            }
            value.setMinHeight(minHeight);
            break;
        }
        case 1: {
            label.setText(resources.getString(R.string.label_stop) + ":");
            label.setMinHeight(minHeight);
            if (compactFormat) {
                value.setText(DateHelper.getInstance().formatDateTime(session.getEndTime()));
            } else {
                value.setText(DateHelper.getInstance().formatDate(session.getEndTime()));
            }
            value.setMinHeight(minHeight);
            break;
        }
        default: {
            // Positions other than 0 and 1 produce no row; getCount keeps the list from asking for
            // them.
            rowView = null;
        }
        }

        return rowView;
    }
}
