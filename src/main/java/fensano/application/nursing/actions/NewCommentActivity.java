/*
 * Adds a text comment to the group of the selected entry, handing text entry to
 * ChangeTextAttributeActivity. onCreate launches the editor once, labelled as a comment and
 * starting empty. onActivityResult takes the entered Value and, if anything is selected, stores it
 * on the group keyed by the first entry the selection set yields. The activity finishes after any
 * result, so it shows no screen of its own.
 */
package fensano.application.nursing.actions;

import android.content.Intent;
import android.os.Bundle;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.activities.edit.ChangeTextAttributeActivity;
import fensano.application.nursing.activities.edit.FilterableListAdapter;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;

import java.util.Set;

public class NewCommentActivity extends BaseNursingActivity {

    /**
     * The entry kind travels as its int code and is handed on to the text editor.
     */
    public static void start(BaseActivity source, EntryKind entryType) {
        Intent intent = new Intent(source, NewCommentActivity.class);
        intent.putExtra("EntryType", entryType.getCode());
        source.startActivityForRequest(intent, ActivityRequestCode.Undefined);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EntryKind entryType = EntryKind.fromCode(getIntent().getIntExtra("EntryType", EntryKind.Undefined.getCode()));

        // Skipped when recreated from saved state, so a configuration change does not open a
        // second editor.
        if (savedInstanceState == null) {
            ChangeTextAttributeActivity.start(this, entryType, getResources().getString(R.string.label_comment), "", FilterableListAdapter.MODE_SELECTED);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {

            String value = data.getStringExtra("Value");


            Set<Entry> entries = SelectionManager.getInstance().getSelectedEntries();
            if (entries.size() > 0) {

                // A HashSet has no order, so with several selected entries any one of them decides
                // which group receives the comment.
                Entry entry = entries.iterator().next();
                CompositeDatabase compositeDatabase = DatabaseRegistry.getInstance().getCompositeDatabase(entry.getKind().getGroup());
                // getKey is the same group key SelectionManager uses to look up an entry's
                // composite.
                compositeDatabase.addComment(entry.getKey(), value, true, true);
            }
        }

        finish();
    }

}
