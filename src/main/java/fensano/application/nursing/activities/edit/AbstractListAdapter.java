/*
 * Abstract base for list adapters that adds nothing to BaseAdapter.
 */
package fensano.application.nursing.activities.edit;

import android.widget.BaseAdapter;

public abstract class AbstractListAdapter extends BaseAdapter {	
}
