/*
 * Edits a composite feeding record whose children are either breastfeeding intervals or feeding
 * entries, and switches the form between those two layouts as tabs change. For feeding entries,
 * tapping the food or amount field opens EditFoodTypeActivity or ChangeAmountAndUnitActivity.
 * onActivityResult writes their results onto currentItem and redraws the tab through
 * onTabSelected. On a new entry the first tab display opens one of these pickers by itself, and
 * typeEdited and amountEdited keep that from repeating. currentProfileId stores every child and
 * takes the group id from the first saved child when the parent has none yet.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.IntervalRecord;
import fensano.application.nursing.database.NursingDefaults;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.FoodItem;
import fensano.application.nursing.model.FoodSource;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditFoodActivity extends EditCompositeEntryActivity {

    /**
     * Set once the type picker has been opened or the item already exists, so onTabSelected stops
     * launching the picker on later redraws.
     */
    private boolean typeEdited = false;
    /**
     * Set once the amount dialog has been opened, so a later type result does not open it a second
     * time.
     */
    private boolean amountEdited = false;
    private MeasurementUnits unitConverter = MeasurementUnits.getInstance();

    @Override
    protected void onTabSelected(Entry itm) {
        super.onTabSelected(itm);

        // A stored item (id > 0) counts as already typed, so existing entries never trigger the
        // first-creation picker below; the OR keeps the flag true once it has been set.
        typeEdited = typeEdited || (itm.getId() > 0);

        if(itm instanceof BreastfeedingEntry)
        {
            BreastfeedingEntry item = (BreastfeedingEntry)itm;

            ((TextView)findViewById(R.id.LabelStartDate)).setText(R.string.label_start);

            findViewById(R.id.LabelType).setVisibility(View.VISIBLE);
            findViewById(R.id.TypeGroup).setVisibility(View.VISIBLE);

            findViewById(R.id.Food).setVisibility(View.GONE);
            findViewById(R.id.FoodPanel).setVisibility(View.GONE);

            // Binds the radio group to this item, offering only the left and right nursing kinds.
            ViewUtils.bindTypeRadioGroup(this, item, EntryKind.Nursing_Left, EntryKind.Nursing_Right);

        } else if (itm instanceof FeedingEntry) {

            final FeedingEntry item = (FeedingEntry)itm;

            findViewById(R.id.LabelType).setVisibility(View.GONE);
            findViewById(R.id.TypeGroup).setVisibility(View.GONE);

            // A null raw end time means no end is recorded, so the end field is reused as an
            // italic prompt instead of showing a date.
            if(item.getRawEndTime() == null) {
                ///Show "Add end time" button
                EditText btn = (EditText)findViewById(R.id.EditEndDate);
                btn.setText(R.string.label_add_end_date);
                btn.setTypeface(null, Typeface.ITALIC);
            } else {
                findViewById(R.id.LabelEndDate).setVisibility(View.VISIBLE);
            }

            findViewById(R.id.Food).setVisibility(View.VISIBLE);
            findViewById(R.id.FoodPanel).setVisibility(View.VISIBLE);

            String foodDescription = item.getDetails();
            // For mother milk and water, the kind's feeding label replaces the stored details in
            // the food field.
            if(item.getKind() == EntryKind.Feeding_Mothermilk || item.getKind() == EntryKind.Feeding_Water)
                    foodDescription = item.getKind().getFeedingLabel();

            EditText foodView = (EditText)findViewById(R.id.EditFood);
            foodView.setText(foodDescription);

            // Copied into a final local so the click listener passes the text shown at bind time
            // to the type picker.
            final String foodLabel = foodDescription;
            foodView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        EditFoodTypeActivity.launch(EditFoodActivity.this, item.getKind(), foodLabel, ActivityRequestCode.EditItem);
                        typeEdited = true;
                    }
            });

            EditText amountView = (EditText)findViewById(R.id.EditAmount);
            // The plainly formatted display amount and the unit description, joined by a single
            // space.
            amountView.setText(TextFormatter.getPlainFormat().format(item.getDisplayAmount()) + " " + item.getFoodDescription());
            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChangeAmount(item);
                    amountEdited = true;
                }
            });

            ///On first creation only
            if (!typeEdited) {
                // Food and formula open the type picker only while their details are empty; every
                // other kind goes straight to the amount dialog.
                if (entryType == EntryKind.Feeding_Food || entryType == EntryKind.Feeding_Formula) {
                    if (item.getDetails().isEmpty())
                        EditFoodTypeActivity.launch(this, entryType, "", ActivityRequestCode.EditItem);
                } else
                    openChangeAmount(item);
                // Set here so the onTabSelected calls made from onActivityResult do not launch a
                // picker again.
                typeEdited = true;
            }
        }
    }

    @Override
    protected long currentProfileId() {
        // Starts from the parent entry's id; a negative value is replaced below by the group id of
        // the first saved child.
        long profileId = entry.getId();

        for (Entry feed : entry.getChildren()){
            long newId = -1l;
            if(feed instanceof BreastfeedingEntry)
            {
                IntervalRecord item = new IntervalRecord(feed.getId(), feed.getProfileId(), feed.getStartTime(), feed.getEndTime(), feed.getKind(), feed.getKey());
                // Nursing children are wrapped as interval records and saved through timedStore;
                // the returned id is used for the lookup below.
                newId = timedStore.saveEntry(item, false);
            }
            else if(feed instanceof FeedingEntry) {
                FeedingEntry fd = (FeedingEntry) feed;
                // Feeding children are saved by item name through the food database; getRawEndTime
                // passes a missing end through as null.
                newId = FoodEntryDatabase.getInstance().saveFeedingByName(feed.getId(), feed.getProfileId(), fd.getStartTime(), fd.getRawEndTime(), fd.getDetails(), fd.getFoodDescription(), fd.getAmount(), feed.getKey(), fd.getKind(), true);
            }

            // Only the first saved child resolves the id, because profileId is non-negative after
            // that; with no children the negative parent id is returned unchanged.
            if (profileId < 0) {
                // Resolve the profile id from the first saved entry
                Entry saved = timedStore.findEntryOfType(newId, entryType);
                profileId = repository.getGroup(saved.getKey()).getId();
            }
        }

        // Observers are notified once, after all children are written.
        DatabaseRegistry.getInstance().getSqlDatabase().notifyObservers(EntryListener.Change.FoodEntryChanged);

        return profileId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of EditFoodTypeActivity: applies the chosen kind and item name to the current
        // feeding entry.
        if (requestCode == ActivityRequestCode.EditItem.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
            FeedingEntry item = (FeedingEntry)currentItem;

            EntryKind kind = EntryKind.fromCode(data.getIntExtra("EntryType", EntryKind.Undefined.getCode()));
            item.setKind(kind);
            // Water and mother milk items are looked up with the shown visibility, and every other
            // kind with the default.
            int visible = NursingDefaults.VISIBILITY_DEFAULT;
            if(kind == EntryKind.Feeding_Water || kind == EntryKind.Feeding_Mothermilk)
                visible = NursingDefaults.VISIBILITY_SHOWN;
            String value = data.getStringExtra("Value");
            // Looks the item up by name, creating it when absent.
            FoodItem foodItem = FoodEntryDatabase.getInstance().getOrCreateItem(value, visible);
            item.setFoodItem(foodItem);
            // Default to the first unit of the item
            if(item.getFoodDescription().trim().isEmpty()) {
                List<FoodSource> units = FoodEntryDatabase.getInstance().getUnits(foodItem.getId());
                if (units.size() > 0) item.setFoodSource(units.get(0));
            }
            onTabSelected(item);
            // A fresh entry whose amount is still zero opens the amount dialog right after the
            // type choice, and only once.
            if(!amountEdited && item.getAmount() == 0d) {
                openChangeAmount(item);
                amountEdited = true;
            }
        }
        
        // Result of the amount dialog: stores the amount and, for food, the unit.
        if (requestCode == ActivityRequestCode.ChangeAmountAndUnit.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
            FeedingEntry item = (FeedingEntry)currentItem;

            double amount = data.getDoubleExtra("Amount", 0d);
            // Amounts for liquid kinds pass through normalizeVolume before they are stored.
            if(item.getKind().isLiquidFeed())
                amount = unitConverter.normalizeVolume(amount);
            item.setAmount(amount);
            // Only plain food takes a unit from the dialog; the unit is looked up or created under
            // the item's id.
            if(item.getKind() == EntryKind.Feeding_Food) {
                String unit = data.getStringExtra("Unit");
                FoodSource unitSource = FoodEntryDatabase.getInstance().getOrCreateUnit(item.getFoodItem().getId(), unit);
                item.setFoodSource(unitSource);
            }
            onTabSelected(currentItem);
        }

        // The type picker returns this code when water or mother milk is tapped, and it is checked
        // for any request code. An Undefined kind keeps the current kind, and the amount dialog
        // then opens directly.
        if (resultCode == ActivityResultCode.EntryTypeChanged.ordinal())
        {
            EntryKind entryType = EntryKind.fromCode(data.getIntExtra("EntryType", EntryKind.Undefined.getCode()));
            if(entryType != EntryKind.Undefined)
                currentItem.setKind(entryType);
            openChangeAmount((FeedingEntry)currentItem);
        }
    }

    private void openChangeAmount(FeedingEntry item) {
        // The display amount is passed, not the raw stored amount.
        double amount = item.getDisplayAmount();
        ChangeAmountAndUnitActivity.start(this, item.getDetails(), amount, item.getFoodDescription(), item.getKind());
    }

    /**
     * Builds an unsaved entry (id -1) for the given profile id. Feeding entries start with a null
     * end time, so their tab shows the "add end date" prompt.
     */
    @Override
    protected Entry findEntry(long id) {
        // End is now and start is one second earlier, so a new entry begins with a one-second
        // span.
        Calendar calendar = Calendar.getInstance();
        Date end = calendar.getTime();
        calendar.add(Calendar.SECOND, -1);
        Date start = calendar.getTime();

        // Nursing kinds get a breastfeeding entry; any other kind gets a feeding entry with zero
        // amount, no end time and no details.
        if(entryType.isNursing())
            return new BreastfeedingEntry(-1, id, start, end, entryType, -1);
        else
            return new FeedingEntry(-1, entryType, id, start, null, null, null, 0d, -1);
    }

    @Override
    protected void updateLastEntryTime() {
        // Nursing kinds use the inherited behaviour; feeding kinds record a start in the food
        // database at the current time with the entry's kind, amount, details and unit.
        if(currentItem.getKind().isNursing()) {
            super.updateLastEntryTime();
        } else {
            FeedingEntry item = (FeedingEntry)currentItem;
            FoodEntryDatabase.getInstance().startFood(new Date(), item.getKind(), item.getAmount(), item.getDetails(), item.getFoodDescription(), currentItem.getProfileId());
        }
    }
}
