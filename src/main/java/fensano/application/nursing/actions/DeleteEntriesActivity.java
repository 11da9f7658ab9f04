/*
 * Confirms and deletes a set of entries in a dialog-styled activity. onCreate picks the entries
 * from one of three sources, builds a message listing their stored descriptions and shows the
 * confirmation. onActivityResult receives the button pressed, clears the shared selection and
 * removes each non-composite entry from its category's store. The result code set before finish
 * tells the caller whether anything was deleted.
 */
package fensano.application.nursing.actions;

import android.content.Intent;
import android.os.Bundle;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.PumpingDao;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRepository;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeleteEntriesActivity extends CustomAlertDialog {

    /**
     * Entries to delete, set in onCreate and read again in onActivityResult. In the selection case
     * this is the selection manager's own live set, not a copy.
     */
    private Set<Entry> entries = null;

    /**
     * Sets no EntryId or CompositeId extra, so onCreate falls back to whatever is currently
     * selected.
     */
    public static void start(BaseActivity source) {
        source.startActivityForRequest(new Intent(source, DeleteEntriesActivity.class), ActivityRequestCode.Undefined);
    }

    /**
     * Deletes all children of one composite. The category code is needed to find the composite
     * database that owns the id.
     */
    public static void startForComposite(BaseActivity activity, long compositeId, Category category, ActivityRequestCode requestCode) {
        Intent intent = new Intent(activity, DeleteEntriesActivity.class);
        intent.putExtra("CompositeId", compositeId);
        intent.putExtra("MainType", category.getCode());
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ids default to -1, so a negative value means the extra is absent. An entry id wins
        // over a composite id, and with neither the current selection is used.
        long entryId = getIntent().getLongExtra("EntryId", -1);
        long compositeId = getIntent().getLongExtra("CompositeId", -1);
        if (entryId >= 0) {
            EntryKind entryType = EntryKind.fromCode(getIntent().getIntExtra("EntryType", EntryKind.Undefined.getCode()));
            EntryRepository entryStore = DatabaseRegistry.getInstance().getEntryStore(entryType.getGroup());
            entries = new HashSet<Entry>();
            entries.add(entryStore.findEntryOfType(entryId, entryType));
        } else if (compositeId >= 0) {
            Category mainType = Category.fromCode(getIntent().getIntExtra("MainType", Category.Undefined.getCode()));
            CompositeDatabase compositeDatabase = DatabaseRegistry.getInstance().getCompositeDatabase(mainType);
            CompositeEntry groupEntry = compositeDatabase.getGroup(compositeId);
            entries = new HashSet<Entry>();
            for (Entry entry : groupEntry.getChildren()) {
                entries.add(entry);
            }
        } else {
            entries = SelectionManager.getInstance().getSelectedEntries();
        }

        // With nothing to delete, the activity reports Cancel_Pressed and closes without showing
        // the dialog.
        if (entries.isEmpty()) {
            setResultCode(ActivityResultCode.Cancel_Pressed);
            finish();
        } else {

            String text = MyApplication.getAppContext().getResources().getString(R.string.label_delete_text) + "\n\n";
            for (Entry entry : entries) {
                // Each entry is reloaded from its category table so the message shows stored
                // descriptions. When no table exists the in-memory entry is used, and entries the
                // lookup cannot find are left out of the text.
                PumpingDao pumpingDao = DatabaseRegistry.getInstance().getEntryTable(entry.getKind().getGroup());
                if (pumpingDao != null) {
                    entry = pumpingDao.findEntryOfType(entry.getId(), entry.getKind());
                }
                if (entry != null) {
                    text += entry.getDescription() + "\n";
                }
            }
            // The dialog answer comes back through onActivityResult under the Delete request code.
            show(this, R.string.label_delete, text, ActivityRequestCode.Delete, false, true, true);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are compared against enum ordinals. Any answer other than Positive_Pressed
        // is reported back as cancel, and nothing is removed.
        if (resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {

            // Copied first because clearSelection empties the selection set, which entries may be.
            // Iterating entries directly afterwards would delete nothing.
            List<Entry> entryList = new ArrayList<Entry>(entries);
            SelectionManager.getInstance().clearSelection();
            for (Entry entry : entryList) {
                // Entries whose kind is composite are skipped; only plain entries are removed from
                // their store.
                if (!entry.getKind().isComposite()) {
                    DatabaseRegistry.getInstance().getEntryStore(entry.getKind().getGroup()).removeEntry(entry.getId(), entry.getKind());
                }
            }

            setResultCode(ActivityResultCode.Ok_Pressed);
        } else {
            setResultCode(ActivityResultCode.Cancel_Pressed);
        }

        finish();
    }

}
