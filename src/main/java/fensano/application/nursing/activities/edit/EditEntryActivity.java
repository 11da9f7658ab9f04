/*
 * Serves as the shared editor for entries held in a CompositeEntry group. The static launchers
 * pick the editor subclass by category and pass EntryType, EntryTypeComp, IsPause, ProfileId and
 * EntryId as extras. setupLayout reads these extras, resolves the entry store and composite
 * database, and loads a stored group or builds a one-child group through findEntry. It then adds
 * the action bar buttons, draws the tabs and calls initButtons. onTabSelected binds the date
 * fields and comment list for the chosen child. onActivityResult applies the results from the time
 * and comment pickers and redraws through onTabSelected. Comment changes stay in memory until
 * saveEntries writes them.
 */
package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.actions.DeleteEntriesActivity;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeActivity;
import fensano.application.nursing.billing.UpgradeCommentActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.EntryDatabaseBase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.measurement.EditMeasurementActivity;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRepository;
import fensano.application.nursing.model.OptionalIndex;
import fensano.application.nursing.model.Tag;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class EditEntryActivity extends NursingSubActivity {

    protected EntryKind entryType = null;
    protected CompositeEntry entry = null;
    protected EntryRepository timedStore = null;
    protected CompositeDatabase repository = null;
    /**
     * Holds the child of entry that is shown in the editor; onTabSelected replaces it, and the
     * date setters write into it.
     */
    protected Entry currentItem = null;
    /**
     * Working copy of the group's comments. Ids below zero mark comments not yet stored, which
     * saveEntries adds; edits and deletions stay here until then.
     */
    protected List<Tag> comments = new ArrayList<>();

    /**
     * Opens a stored entry with the Edit request code; the editor then loads it by the EntryId
     * extra.
     */
    public static void openEditor(BaseActivity sender, Entry item) {
        openEditorForId(sender, item.getId(), item.getKind(), item.getProfileId(), ActivityRequestCode.Edit);
    }

    public static void openEditorForId(BaseActivity sender, long id, EntryKind type, long profileId, ActivityRequestCode requestCode) {
        Intent menuIntent = createIntent(sender, type.getGroup());
        menuIntent.putExtra("EntryId", id);
        menuIntent.putExtra("EntryType", type.getCode());
        menuIntent.putExtra("ProfileId", profileId);
        sender.startActivityForRequest(menuIntent, requestCode);
    }

    /**
     * Opens the editor for a new entry from any context, or the upgrade screen if the entry type is locked.
     *
     * @param sender     The context that opens the editor
     * @param type       The type of entry to create
     * @param isPause    Specifies whether the entry is a pause
     */
    public static void launchPause(Context sender, EntryKind type, EntryKind compType, long profileId, boolean isPause) {
        if (LicenseManager.getInstance().isEntryEnabled(type))
        {
            Intent intent = createIntent(sender, type.getGroup());
            // The new-task flag is needed because sender may be any Context rather than an
            // activity, and Android requires this flag to start an activity from a non-activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EntryType", type.getCode());
            intent.putExtra("EntryTypeComp", compType.getCode());
            intent.putExtra("IsPause", isPause);
            intent.putExtra("ProfileId", profileId);
            sender.startActivity(intent);
        }
        else {
            UpgradeActivity.startUpgrade(sender, type);
        }
    }

    /**
     * Passes the same extras as launchPause, but starts the editor for a result under requestCode
     * and without the new-task flag, because the sender is an activity.
     */
    public static void launchPauseForResult(BaseActivity sender,
                                            EntryKind type,
                                            EntryKind compType,
                                            long profileId,
                                            ActivityRequestCode requestCode,
                                            boolean isPause) {
        if (LicenseManager.getInstance().isEntryEnabled(type))
        {
            Intent intent = createIntent(sender, type.getGroup());
            intent.putExtra("EntryType", type.getCode());
            intent.putExtra("EntryTypeComp", compType.getCode());
            intent.putExtra("IsPause", isPause);
            intent.putExtra("ProfileId", profileId);
            sender.startActivityForRequest(intent, requestCode);
        }
        else {
            UpgradeActivity.startUpgrade(sender, type);
        }
    }

    /**
     * Maps a category to its editor subclass; every other category yields null.
     */
    static Intent createIntent(Context sender, Category type) {

        if (type == Category.Food) {
            return new Intent(sender, EditFoodActivity.class);
        }
        else if (type == Category.Pumping) {
            return new Intent(sender, EditPumpingActivity.class);
        }
        else if (type == Category.Sleeping) {
            return new Intent(sender, EditSleepingActivity.class);
        }
        else if (type == Category.Event) {
            return new Intent(sender, EditEventActivity.class);
        }
        else if (type == Category.Measurement) {
            return new Intent(sender, EditMeasurementActivity.class);
        }
        else {
            return null;
        }
    }

    @Override
    protected void setupLayout(FrameLayout layout, TextView title) {

        ThemeManager.getInstance().inflateLayout(R.layout.page_edit_entry, layout, true);

        final View titleView = layout.findViewById(R.id.TextTitleView);
        titleView.setBackgroundColor(ThemeColors.getInstance().getAccentColor());

        // A missing extra falls back to EntryKind.Undefined. The kind's group selects both the
        // entry store and the composite database.
        entryType = EntryKind.fromCode(getIntent().getIntExtra("EntryType", EntryKind.Undefined.getCode()));
        timedStore = DatabaseRegistry.getInstance().getEntryStore(entryType.getGroup());
        repository = DatabaseRegistry.getInstance().getCompositeDatabase(entryType.getGroup());
        // The -1 default means no stored entry, which selects the create branch below.
        long entryId = getIntent().getLongExtra("EntryId", -1);

        if (entryId >= 0) {
            // Edit an existing entry
            title.setText(R.string.label_edit);

            // For a composite kind the id names the group, so its first child is shown. Otherwise
            // the id names a child, and that child's key names its group.
            if (entryType.isComposite()) {
                entry = repository.getGroup(entryId);
                currentItem = entry.getChildren().get(0);
            }
            else {
                currentItem = timedStore.findEntryOfType(entryId, entryType);
                entry = repository.getGroup(currentItem.getKey());
            }

            // Replaces currentItem with the matching instance inside entry's children, so edits
            // land on the same objects that the tabs and the save code read. If no child matches,
            // the earlier choice stays.
            for (Entry pump : entry.getChildren()) {
                if (pump.getId() == entryId) {
                    currentItem = pump;
                    break;
                }
            }

            // Comments are loaded by the group's id.
            comments = repository.getComments(entry.getId());
        }

        // entryId is either at least zero or below zero, so exactly one of these two branches
        // runs.
        if (entryId < 0) {
            // Create a new entry from scratch
            title.setText(R.string.label_add);

            // The EntryTypeComp extra sets the kind of the new group. That group gets id -1 and
            // holds only the child made by findEntry.
            EntryKind compType = EntryKind.fromCode(getIntent().getIntExtra("EntryTypeComp", EntryKind.Undefined.getCode()));
            long profileId = getIntent().getLongExtra("ProfileId", -1);
            currentItem = findEntry(profileId);
            entry = new CompositeEntry(-1, profileId, compType);
            entry.addChild(currentItem);
        }

        // Common actions
        addActionBarButton(R.drawable.ic_action_new_label_dark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nursing kinds are licensed for comments through Feeding_Food. A nursing entry
                // with Feeding_Food locked gets the comment upgrade screen; any other locked kind
                // gets the general upgrade screen.
                EntryKind actionKind = entryType;

                if (entryType.isNursing()) {
                    actionKind = EntryKind.Feeding_Food;
                }

                if (LicenseManager.getInstance().isEntryEnabled(actionKind)) {
                    ChangeTextAttributeActivity.start(EditEntryActivity.this, entryType, getResources().getString(R.string.label_comment), "", FilterableListAdapter.MODE_SELECTED, "", ActivityRequestCode.NewComment);
                }
                else if (entryType.isNursing()) {
                    UpgradeCommentActivity.start(EditEntryActivity.this);
                }
                else {
                    UpgradeActivity.startUpgrade(EditEntryActivity.this, entryType);
                }
            }
        });

        // Only stored entries can be deleted. A confirmed deletion comes back as Delete with
        // Ok_Pressed, and onActivityResult then closes this editor.
        if (entryId >= 0) {

            addActionBarButton(R.drawable.ic_action_discard_dark, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteEntriesActivity.startForComposite(EditEntryActivity.this, entry.getId(), entry.getKind().getGroup(), ActivityRequestCode.Delete);
                }
            });
        }

        // The tabs are first drawn with the first child highlighted; onTabSelected then redraws
        // them with currentItem highlighted and binds its fields.
        buildSegments(entry.getChildren().get(0).getId());
        onTabSelected(currentItem);

        // Runs last because subclass overrides read currentItem and entry, which are set above.
        initButtons();
    }

    /**
     * Sets up the base buttons: it shows the edit bar, hides the new-entry bar and wires the Save
     * button.
     */
    protected void initButtons() {

        final View viewLayout = findViewById(R.id.ButtonsView_edit);
        final View viewLayoutNew = findViewById(R.id.ButtonsView_new);
        viewLayoutNew.setVisibility(View.GONE);
        viewLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.Button_Save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every child is validated before anything is saved. The first error shows its
                // message resource and aborts the save, leaving the editor open.
                for (Entry item : entry.getChildren())
                {
                    OptionalIndex error = item.validate();
                    if (error.hasValue()) {
                        CustomAlertDialog.showErrorResourceDialog(EditEntryActivity.this, error.getIndex());
                        return;
                    }
                }

                EditEntryActivity.this.saveEntries();
                finish();
            }
        });
    }

    /**
     * Draws one tab per child, labelled with its start and end times on two lines, and highlights
     * the tab whose id equals entryId.
     */
    private void buildSegments(long entryId) {

        LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.ViewButtonsLayout);

        // A group with a single child gets no tabs, and the strip's visibility stays as the layout
        // sets it.
        if (entry.getChildren().size() > 1) {
            final View viewLayout = findViewById(R.id.ViewLayout);

            viewLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.MenuLayout).getLayoutParams();
            params.height = ViewUtils.dpToPx(47.0);

            buttonsLayout.removeAllViews();
            DateHelper format = DateHelper.getInstance();

            for (final Entry item : entry.getChildren()) {

                View button = addTab(
                        buttonsLayout,
                        format.formatTime(item.getStartTime()) + "\n" + format.formatTime(item.getEndTime()),
                        item);

                styleTab(button, item.getId() == entryId);
            }
        }
    }

    /**
     * Makes item the current child, redraws the tabs, and rebinds the date fields and the comment
     * list. Every change handled below calls this method again to refresh the screen.
     */
    @Override
    protected void onTabSelected(Entry item) {

        currentItem = item;
        // Final locals pin the listeners to this item; reading the field at click time would
        // follow later tab changes instead.
        final Entry currentItem = item;
        final Entry selectedItem = item;

        buildSegments(item.getId());

        final TextView startDate = (TextView) findViewById(R.id.EditStartDate);
        startDate.setText(DateHelper.getInstance().formatDateTime(item.getStartTime()));

        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 0 here and the 1 below come back in the Type extra and choose setStartDate
                // or setEndDate in onActivityResult.
                ChangeTimeActivity.start(EditEntryActivity.this, 0, currentItem.getStartTime().getTime(), true, true, ActivityRequestCode.EditDate);
            }
        });

        final TextView endDate = (TextView) findViewById(R.id.EditEndDate);
        endDate.setText(DateHelper.getInstance().formatDateTime(selectedItem.getEndTime()));
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeTimeActivity.start(EditEntryActivity.this, 1, selectedItem.getEndTime().getTime(), true, true, ActivityRequestCode.EditDate);
            }
        });

        View commentLabel = findViewById(R.id.LabelComments);

        // The comments header is hidden while the list is empty.
        if (comments.isEmpty()) {
            commentLabel.setVisibility(View.GONE);
        } else {
            commentLabel.setVisibility(View.VISIBLE);
        }

        ViewGroup panel = (ViewGroup)findViewById(R.id.CommentPanel);

        // The panel is cleared first so that repeated calls do not stack duplicate rows.
        panel.removeAllViews();

        for (final Tag comment : comments) {
            View layout = ThemeManager.getInstance().inflateLayout(R.layout.part_comment, panel, false);
            TextView text = (TextView) layout.findViewById(R.id.CommentText);
            text.setText(comment.getName());
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The comment's id travels as a string in the additional value and is parsed
                    // back in onActivityResult to find the comment.
                    ChangeTextAttributeActivity.start(
                            EditEntryActivity.this,
                            entryType,
                            getResources().getString(R.string.label_comment),
                            comment.getName(),
                            FilterableListAdapter.MODE_SELECTED,
                            comment.getId() + "",
                            ActivityRequestCode.EditComment);
                }
            });

            View button = layout.findViewById(R.id.DeleteButton);
            ButtonBackgrounds.setIconButtonBackground(button, R.attr.icon_action_discard, true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting only removes the comment from the in-memory list; saveEntries
                    // unlinks it from the repository later.
                    comments.remove(comment);
                    onTabSelected(selectedItem);
                }
            });

            panel.addView(layout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ActivityRequestCode.Delete.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
            finish();
        }

        // The -1 defaults mark a missing Time or Type, and the result is then ignored.
        if (requestCode == ActivityRequestCode.EditDate.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {

            long selectedTime = data.getLongExtra("Time", -1);
            long type = data.getIntExtra("Type", -1);

            if (selectedTime == -1 || type == -1) {
                return;
            }

            Date newTime = new Date(selectedTime);
            // Type 0 is the start field and any other value is the end field, matching the values
            // sent in onTabSelected.
            if (type == 0) {
                setStartDate(newTime);
            } else {
                setEndDate(newTime);
            }

            onTabSelected(currentItem);
        }

        if (requestCode == ActivityRequestCode.NewComment.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {

            String value = data.getStringExtra("Value");

            // A new comment gets id -1, so saveEntries adds it instead of updating it.
            Tag comment = new Tag(-1, value, true);
            comments.add(comment);

            onTabSelected(currentItem);
        }

        if (requestCode == ActivityRequestCode.EditComment.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {

            // Renames the first comment whose id matches the id sent with the edit request.
            for (Tag comment : comments) {
                String value = data.getStringExtra("Value");
                long id = Long.parseLong(data.getStringExtra(ChangeTextAttributeActivity.additionalValueKey));

                if (comment.getId() == id) {
                    comment.setName(value);
                    break;
                }
            }

            onTabSelected(currentItem);
        }
    }

    protected abstract void setStartDate(Date time);

    protected abstract Entry findEntry(long profileId);

    protected abstract void setEndDate(Date time);

    protected abstract long currentProfileId();

    /**
     * Brings the repository in line with the comment list. Stored comments no longer in the list,
     * compared with equals, are unlinked; comments with negative ids are added; the rest are
     * updated. Both the lookup and the linking use currentProfileId(), which is also the return
     * value.
     */
    protected long saveEntries() {

        long profileId = this.currentProfileId();

        // Comments
        List<Tag> existingTagList = repository.getComments(profileId);
        for (Tag existingComment : existingTagList) {
            if (!comments.contains(existingComment)) {
                repository.unlinkComment(profileId, existingComment.getId(), false);
            }
        }

        for (Tag newComment : comments) {
            if (newComment.getId() < 0) {
                repository.addComment(profileId, newComment.getName(), true, false);
            }
            else {
                repository.updateComment(newComment.getId(), newComment.getName(), true, false);
            }
        }

        return profileId;
    }

    protected void requestUpdate() {
        // A locked kind opens the upgrade screen instead of recording the time.
        if (LicenseManager.getInstance().isEntryEnabled(currentItem.getKind())) {
            updateLastEntryTime();
        }
        else {
            UpgradeActivity.startUpgrade(this, currentItem.getKind());
        }
    }

    /**
     * Records the start time only when the store is an EntryDatabaseBase.
     */
    protected void updateLastEntryTime() {

        if (timedStore instanceof EntryDatabaseBase) {
            Date now = new Date();
            Date newTime = currentItem.getStartTime();

            // A future start time is clamped to now: a start of 10:30 set at 10:00 is stored as
            // 10:00.
            if (newTime.after(now)) {
                newTime = now;
            }

            ((EntryDatabaseBase) timedStore).startPressed(newTime, this.entryType, this.currentItem.getProfileId());
        }
    }

}
