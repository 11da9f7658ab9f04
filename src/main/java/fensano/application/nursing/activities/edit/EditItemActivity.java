/*
 * Dialog that renames a stored food item and its units; it is opened with the item's id in the
 * 'Id' extra. onCreate fills the name field, and loadUnits builds one editable row per unit, each
 * tagged with its database key under R.id.Key. OK reads those tags back, saves the name and every
 * unit name, notifies observers and closes. Deleting a unit changes the database at once and
 * rebuilds the list.
 */
package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.NursingDefaults;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.FoodItem;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EditItemActivity extends BaseNursingActivity {

    /**
     * -1 means no id was given; the value is set from the intent in onCreate.
     */
    private long itemId = -1;

    public static void start(BaseActivity parentActivity, long id, ActivityRequestCode requestCode){
        Intent intent = new Intent(parentActivity, EditItemActivity.class);
        intent.putExtra("Id", id);
        parentActivity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_change_item);

        Intent currentIntent = getIntent();

        itemId = currentIntent.getLongExtra("Id", -1);

        // No proper item requested -> finish
        if(itemId < 0) {
            finish();
            return;
        }

        findViewById(R.id.Button_OK)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EditText item = (EditText)findViewById(R.id.NameView);

                        // The id is read back from the name field's tag set in onCreate, and the
                        // item is saved with the default visibility.
                        FoodEntryDatabase.getInstance().saveItem((Long)item.getTag(R.id.Key), item.getText().toString(),
                                                              NursingDefaults.VISIBILITY_DEFAULT);

                        LinearLayout layout = (LinearLayout)findViewById(R.id.UnitLayout);
                        // Every unit row is written, whether or not it was changed, using the key
                        // tagged in loadUnits.
                        for(int i=0; i < layout.getChildCount(); i++){
                            EditText unit = (EditText)layout.getChildAt(i).findViewById(R.id.UnitView);
                            FoodEntryDatabase.getInstance().updateUnitName((Long)unit.getTag(R.id.Key), unit.getText().toString());
                        }

                        DatabaseRegistry.getInstance().getSqlDatabase().notifyObservers(EntryListener.Change.FoodEntryChanged);

                        finish();
                    }
                });

        findViewById(R.id.Button_Cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Null when no item is stored under this id, and the dialog then closes.
        FoodItem item = FoodEntryDatabase.getInstance().getItem(itemId);

        if(item == null) {
            finish();
            return;
        }

        /// Item name
        final EditText nameView = (EditText)findViewById(R.id.NameView);
        nameView.setText(item.getName());
        nameView.setTag(R.id.Key, itemId);

        ///Show keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(nameView, InputMethodManager.SHOW_FORCED);
        nameView.requestFocus();

        loadUnits();
    }

    private void loadUnits() {

        LinearLayout layout = (LinearLayout)findViewById(R.id.UnitLayout);
        // Cleared first so that a reload after a delete does not duplicate rows.
        layout.removeAllViews();

        Map<Long, String> units = FoodEntryDatabase.getInstance().getUnitNames(itemId);

        List<Long> orderedKeys = new ArrayList<>(units.keySet());
        // Keys are sorted in ascending order so the rows keep a stable order across reloads.
        Collections.sort(orderedKeys);

        for(Long key : orderedKeys){
            View container = ThemeManager.getInstance().inflateLayout(R.layout.part_unit_info, layout, false);
            final EditText unit = (EditText)container.findViewById(R.id.UnitView);
            unit.setTag(R.id.Key, key);
            unit.setText(units.get(key));
            ImageView btnDelete = (ImageView)container.findViewById(R.id.DeleteButton);
            ButtonBackgrounds.setIconButtonBackground(btnDelete, R.attr.icon_action_discard, true);
            btnDelete.setTag(R.id.Key, key);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unit key comes from the button's tag; this local shadows the itemId
                    // field.
                    Long itemId = (Long)v.getTag(R.id.Key);
                    boolean deleted = FoodEntryDatabase.getInstance().deleteUnit(itemId);
                    // A failed delete shows an error, and the list is reloaded either way; the
                    // reload refills every row from the database, which replaces text typed into
                    // the unit fields.
                    if(!deleted) {
                        String msg = getResources().getString(R.string.label_error_delete_unit);
                        CustomAlertDialog.showErrorDialog(EditItemActivity.this, msg);
                    }
                    loadUnits();
                }
            });

            layout.addView(container);
        }


    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
