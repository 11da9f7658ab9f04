/*
 * Edits composite entries whose children are timed: the start and end setters write into
 * currentItem as a TimedEntry. For a new timed entry, initButtons swaps the edit bar for a bar of
 * save actions. One action stores only the start time, one saves and merges the new group with the
 * latest stored entry, and one saves it as its own group; that last one is hidden for pauses.
 * Existing or untimed entries keep the base buttons.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;

import fensano.application.nursing.R;
import fensano.application.nursing.database.EntryDatabaseBase;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.OptionalIndex;
import fensano.application.nursing.model.TimedEntry;
import fensano.library.utilities.dialog.CustomAlertDialog;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class EditCompositeEntryActivity extends EditEntryActivity {
	
	/**
	 * Both setters require currentItem to be a TimedEntry; any other type makes the cast throw
	 * ClassCastException.
	 */
	@Override	
	protected void setStartDate(Date time) {
		((TimedEntry)currentItem).setStartTime(time);
	}
	
	@Override	
	protected void setEndDate(Date time) {
		((TimedEntry)currentItem).setEndTime(time);
    }
	
	@Override
	protected void initButtons() {
		
		final View viewLayout = findViewById(R.id.ButtonsView_edit);
    	final View viewLayoutNew = findViewById(R.id.ButtonsView_new);
    	
    	boolean isPause = getIntent().getBooleanExtra("IsPause", false);

    	// A negative id is taken to mean an entry not yet stored; only that case, and only for a
    	// TimedEntry, gets the new-entry bar.
    	if (currentItem.getId() < 0 && currentItem instanceof TimedEntry) {
    		viewLayoutNew.setVisibility(View.VISIBLE);
    		viewLayout.setVisibility(View.GONE);

    		findViewById(R.id.Button_Save_Timer).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// requestUpdate either records the start time or opens the upgrade screen; the
    				// editor closes in both cases.
    				requestUpdate();
                    finish();
    			}
    		});

    		findViewById(R.id.Button_Save_Last_Composite).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				saveComposite(true);
    			}
    		});

    		View addPause = findViewById(R.id.Button_Save_New_Composite);

    		if (isPause) {
    			addPause.setVisibility(View.GONE);
    		}
    		else {
    			addPause.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					saveComposite(false);
    				}
    			});
    		}
    	}
        else {
    		super.initButtons();
    	}
	}

    private void saveComposite(boolean isLast) {

        OptionalIndex error = currentItem.validate();
        if (error.hasValue()) {
            CustomAlertDialog.showErrorResourceDialog(EditCompositeEntryActivity.this, error.getIndex());
            return;
        }

        // The latest entry is looked up before saveEntries runs, so the lookup sees the store as
        // it was before this save.
        Entry lastEntry = findPreviousEntry();

        long id = saveEntries();

        // A merge happens only for the last-segment action and only when a previous entry exists;
        // a null from findPreviousEntry skips it.
        if (isLast && lastEntry != null) {

            Set<Long> list = new HashSet<Long>();

            list.add(lastEntry.getKey());
            list.add(id);

            repository.mergeGroups(list);
        }

        finish();
    }

    protected Entry findPreviousEntry() {
        if (timedStore instanceof EntryDatabaseBase) {
            return ((EntryDatabaseBase)timedStore).getLatest(currentItem.getProfileId());
        }

        // Signal no need for merge
        return null;
    }

}
