/*
 * Receives each single entry that SelectionManager adds to or removes from its selection,
 * composites included.
 */
package fensano.application.nursing.actions;

import fensano.application.nursing.model.Entry;

public interface SelectionListener {
    void onDeselected(Entry entry);

    void onSelected(Entry entry);
}
