/*
 * Keeps the app-wide selection of entries and builds the action buttons that apply to it. Plain
 * entries and composite groups are held in separate sets. select and deselect keep them
 * consistent: a group joins the selection when all its children are selected and leaves it when
 * any child is deselected. Each actual change is reported to the one SelectionListener and then to
 * all ChangeListeners. populateActions reads the current selection to decide which buttons to add.
 * One lazily created instance is shared, and getSelectedEntries exposes the live set rather than a
 * copy.
 */
package fensano.application.nursing.actions;

import android.view.View;
import android.widget.LinearLayout;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.EditEntryActivity;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeCommentActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SelectionManager {

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static SelectionManager instance = null;

    /**
     * Holds plain entries only; composites live in selectedComposites. isSelected picks the set by
     * the entry's runtime type.
     */
    private Set<Entry> selectedEntries = new HashSet<Entry>();
    private Set<CompositeEntry> selectedComposites = new HashSet<CompositeEntry>();
    private Set<ChangeListener> changeListeners = new HashSet<ChangeListener>();


    /**
     * At most one listener receives per-entry callbacks, and setting a new one replaces the
     * previous one.
     */
    private SelectionListener selectionListener = null;

    private SelectionManager() {
    }

    public static SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void clearSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = null;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public boolean isSelected(Entry entry) {
        if (entry instanceof CompositeEntry) {
            return selectedComposites.contains(entry);
        } else {
            return selectedEntries.contains(entry);
        }
    }

    /**
     * Example: toggling a selected composite with children A and B first deselects A, which also
     * drops the composite if A's group lookup returns it, then deselects B. The final deselect of
     * the composite then finds nothing to do. An unselected composite selects each child first in
     * the same way.
     */
    public void toggleSelection(Entry entry) {
        boolean selected = isSelected(entry);

        if (entry instanceof CompositeEntry) {
            CompositeEntry composite = (CompositeEntry) entry;
            for (Entry child : composite.getChildren()) {
                if (selected) {
                    deselect(child);
                } else {
                    select(child);
                }
            }
        }

        if (selected) {
            deselect(entry);
        } else {
            select(entry);
        }
    }

    /**
     * Does nothing for an entry that is already selected, so listeners never hear about an
     * unchanged state.
     */
    private void select(Entry entry) {
        if (!isSelected(entry)) {
            if (entry instanceof CompositeEntry) {
                selectedComposites.add((CompositeEntry) entry);
            } else {
                selectedEntries.add(entry);
                // Entries of kind Measurement skip the group lookup, so they never pull a group
                // into the selection.
                if (entry.getKind() != EntryKind.Measurement) {
                    CompositeEntry group = DatabaseRegistry.getInstance().getCompositeDatabase(entry.getKind().getGroup()).getGroup(entry.getKey());
                    if (group != null) {
                        // The group itself becomes selected once all of its children are
                        boolean allDone = true;
                        for (Entry child : group.getChildren()) {
                            if (!isSelected(child)) {
                                allDone = false;
                                break;
                            }
                        }
                        if (allDone) {
                            // The recursion adds the group and notifies listeners for it before
                            // this child's own notification below.
                            select(group);
                        }
                    }
                }
            }

            if (selectionListener != null) {
                selectionListener.onSelected(entry);
            }

            for (ChangeListener changeListener : changeListeners) {
                changeListener.onChanged();
            }
        }
    }

    public Set<Entry> getSelectedEntries() {
        return selectedEntries;
    }

    /**
     * Mirrors select: deselecting a plain child also drops its group, but deselecting a group
     * leaves its children selected.
     */
    private void deselect(Entry entry) {
        if (isSelected(entry)) {
            if (entry instanceof CompositeEntry) {
                selectedComposites.remove(entry);
            } else {
                selectedEntries.remove(entry);
                if (entry.getKind() != EntryKind.Measurement) {
                    CompositeEntry group = DatabaseRegistry.getInstance().getCompositeDatabase(entry.getKind().getGroup()).getGroup(entry.getKey());
                    if (group != null) {
                        if (selectedComposites.contains(group)) {
                            deselect(group);
                        }
                    }
                }
            }

            if (selectionListener != null) {
                selectionListener.onDeselected(entry);
            }

            for (ChangeListener changeListener : changeListeners) {
                changeListener.onChanged();
            }
        }
    }


    public void clearSelection() {
        // Copies are iterated because deselect removes from these sets during the loop, which
        // would otherwise throw ConcurrentModificationException.
        ArrayList<Entry> clone = new ArrayList<Entry>(selectedComposites);
        for (Entry entry : clone) {
            deselect(entry);
        }
        clone = new ArrayList<Entry>(selectedEntries);
        for (Entry entry : clone) {
            deselect(entry);
        }
    }

    /**
     * Builds buttons from the plain-entry selection only; composites selected alongside are not
     * considered. With nothing selected only the delete button appears, since the category set is
     * empty and allSame stays false.
     */
    public void populateActions(final BaseActivity activity, LinearLayout actionView) {
        actionView.removeAllViews();


        Set<Category> entrySets = new HashSet<Category>();
        for (Entry selectedEntry : selectedEntries) {
            entrySets.add(selectedEntry.getKind().getGroup());
        }

        // Measurements handled separately
        if (entrySets.size() == 1 && entrySets.iterator().next() == Category.Measurement) {
            // A selection made only of measurements gets just edit and delete.
            populateSingleEntryActions(activity, actionView);
        } else {

            // allSame means every selected entry belongs to one group, and it enables the edit and
            // comment buttons further down.
            boolean allSame = selectedEntries.size() == 1;

            // Example: three Food entries with group keys 5, 5 and 7 give keys {5, 7}, so allSame
            // is false and the merge button appears. Keys 5, 5 and 5 set allSame and show no merge
            // button.
            if (entrySets.size() == 1 && entrySets.iterator().next() != Category.Measurement && entrySets.iterator().next() != Category.Event) {
                if (selectedEntries.size() > 1) {
                    Entry first = null;
                    Set<Long> idSet = new HashSet<Long>();
                    for (Entry selectedEntry : selectedEntries) {
                        if (first == null) {
                            first = selectedEntry;
                        }
                        idSet.add(selectedEntry.getKey());
                    }
                    allSame = idSet.size() == 1;
                    // first is never null here because the selection holds more than one entry.
                    final CompositeDatabase database = DatabaseRegistry.getInstance().getCompositeDatabase(first.getKind().getGroup());
                    final Set<Long> keys = idSet;
                    if (keys.size() > 1) {
                        ThemeManager.addIconButton(actionView, R.drawable.ic_action_merge_dark, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The merge keys are a separate set captured beforehand, so
                                // clearing the selection first does not empty them.
                                clearSelection();
                                database.mergeGroups(keys);
                            }
                        });
                    }
                }
            }

            // Split is offered only for one selected entry whose group still has other members.
            // first is captured, so clearing the selection before the split does not lose it.
            if (selectedEntries.size() == 1) {
                final CompositeDatabase database;
                final Entry first;
                first = selectedEntries.iterator().next();
                database = DatabaseRegistry.getInstance().getCompositeDatabase(first.getKind().getGroup());
                CompositeEntry group = database.getGroup(first.getKey());
                boolean couldSplit = group != null && group.getChildren().size() > 1;
                if (couldSplit) {
                    ThemeManager.addIconButton(actionView, R.drawable.ic_action_split_dark, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearSelection();
                            database.cloneIntoNewGroup(first.getId(), first.getKind());
                        }
                    });
                }
            }

            if (allSame) {
                ThemeManager.addIconButton(actionView, R.drawable.ic_action_edit_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the selection when clicked, not when the button was built.
                        EditEntryActivity.openEditor(activity, selectedEntries.iterator().next());
                    }
                });
            }

            if (allSame) {
                final Entry entry = selectedEntries.iterator().next();
                ThemeManager.addIconButton(actionView, R.drawable.ic_action_new_label_dark, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Food check uses the entry captured when the button was built, while
                        // the comment activity gets the kind of whatever is selected at click
                        // time.
                        if (entry.getKind().getGroup() == Category.Food && !LicenseManager.getInstance().isFeatureAvailable(Feature.Feeding)) {
                            UpgradeCommentActivity.start(activity);
                        } else {
                            NewCommentActivity.start(activity, selectedEntries.iterator().next().getKind());
                        }
                    }
                });
            }

            // Delete is added for every non-measurement selection, including an empty one.
            ThemeManager.addIconButton(actionView, R.drawable.ic_action_discard_dark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteEntriesActivity.start(activity);
                }
            });
        }
    }

    /**
     * Edit needs exactly one measurement selected; delete is always added.
     */
    private void populateSingleEntryActions(final BaseActivity activity, LinearLayout actionView) {
        if (selectedEntries.size() == 1) {
            final Entry entry = selectedEntries.iterator().next();
            ThemeManager.addIconButton(actionView, R.drawable.ic_action_edit_dark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditEntryActivity.openEditor(activity, entry);
                }
            });
        }
        ThemeManager.addIconButton(actionView, R.drawable.ic_action_discard_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteEntriesActivity.start(activity);
            }
        });
    }

}
