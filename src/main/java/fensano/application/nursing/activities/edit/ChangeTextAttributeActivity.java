/*
 * Dialog activity for entering a text value, with autocomplete suggestions and quick-pick buttons.
 * start passes a label, the current value, a filter mode, an entry-kind code and an additional
 * value. Unless the mode is MODE_NONE, onCreate attaches a FilterableListAdapter that is given
 * this activity as its FilterResultListener, and onItemsChanged lays out the reported items as
 * buttons, two per row. OK and every quick-pick button end the dialog the same way, returning
 * Value together with the additional value and entry-kind code under Ok_Pressed. Clicking the
 * group layout opens ValueSelectionActivity, and a recognised food type ends the dialog with
 * EntryTypeChanged instead.
 */
package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ChangeTextAttributeActivity extends BaseNursingActivity implements FilterResultListener
{
    /**
     * The same key is used to read the additional value from the start intent and to write it into
     * the result, so callers read it back under this name.
     */
    public static String additionalValueKey = "AdditionalValue";
    /**
     * onCreate overwrites this default with the intent extra, which is null if the extra was never
     * set.
     */
    private String additionalValue = "";
    /**
     * Stays null when the mode is MODE_NONE, which is why onActivityResult checks it before
     * reloading.
     */
    private FilterableListAdapter adapter = null;
    /**
     * Read from the intent in onCreate and echoed in every result.
     */
    private EntryKind entryType = EntryKind.Undefined;

    /**
     * Passes an empty additional value and the Undefined request code, so the caller receives the
     * result under Undefined's ordinal.
     */
    public static void start(BaseActivity activity,
                             EntryKind type,
                             String label,
                             String value,
                             int mode)
    {
        start(activity, type, label, value, mode, "", ActivityRequestCode.Undefined);
    }

    public static void start(BaseActivity activity,
                             EntryKind type,
                             String label,
                             String value,
                             int mode,
                             String additionalValue,
                             ActivityRequestCode requestCode)
    {
        Intent intent = new Intent(activity, ChangeTextAttributeActivity.class);
        intent.putExtra("Label", label);
        intent.putExtra("Value", value);
        intent.putExtra("Type", mode);
        intent.putExtra("EntryType", type.getCode());
        intent.putExtra(additionalValueKey, additionalValue);
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_change_text);

        Intent intent = this.getIntent();
        // If the Type extra is missing, the mode defaults to MODE_ALL.
        int mode = intent.getIntExtra("Type", FilterableListAdapter.MODE_ALL);
        this.entryType = EntryKind
                .fromCode(intent.getIntExtra("EntryType", EntryKind.Undefined.getCode()));
        String label = intent.getStringExtra("Label");
        TextView textView = (TextView) findViewById(R.id.LabelView);
        textView.setText(label);
        // For feeding kinds the kind's own label replaces the label passed in.
        if (this.entryType.isFeeding())
            textView.setText(this.entryType.getFeedingLabel());
        String value = intent.getStringExtra("Value");
        AutoCompleteTextView valueView = ((AutoCompleteTextView) findViewById(R.id.ValueView));
        valueView.setText(value);
        // Threshold 1 makes suggestions appear after the first typed character.
        valueView.setThreshold(1);
        this.additionalValue = intent.getStringExtra(ChangeTextAttributeActivity.additionalValueKey);
        if (mode != FilterableListAdapter.MODE_NONE)
        {
            this.adapter = new FilterableListAdapter(this, this.entryType, mode, this.additionalValue, this);
            valueView.setAdapter(this.adapter);
        }
        findViewById(R.id.Button_Cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResultCodeWithIntent(ActivityResultCode.Cancel_Pressed, null);
                finish();
            }
        });
        findViewById(R.id.Button_OK).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EditText view = (EditText) findViewById(R.id.ValueView);
                finishWithValue(view.getText().toString());
            }
        });
        // Only Feeding_Food gets the edit button. When EditItemsActivity returns, onActivityResult
        // reloads the adapter so edited items show up.
        if (this.entryType == EntryKind.Feeding_Food)
        {
            ImageView editButton = (ImageView) this.findViewById(R.id.EditButton);
            ButtonBackgrounds.setIconButtonBackground(editButton, R.attr.icon_action_edit, true);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    EditItemsActivity.start(ChangeTextAttributeActivity.this);
                }
            });
        }
        findViewById(R.id.GroupLayout).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The 7 is passed as it stands, and the chosen index comes back in
                // onActivityResult under the FoodType request code.
                ValueSelectionActivity.start(ChangeTextAttributeActivity.this,
                        7,
                        ActivityRequestCode.FoodType);
            }
        });
        // Only the icon is hidden for non-feeding kinds; the group layout's click listener stays
        // active.
        if (this.entryType.isFeeding() == false)
            findViewById(R.id.ExpandIcon).setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(valueView, InputMethodManager.SHOW_FORCED);
        valueView.requestFocus();
    }

    @Override
    public boolean isDialog()
    {
        return true;
    }

    /**
     * Rebuilds the whole button grid on each call, two items per row. For example, [a, b, c] gives
     * a row (a, b); i then moves to 1 and the loop step to 2, giving a row (c). An empty array
     * just clears the grid.
     */
    @Override
    public void onItemsChanged(String[] items)
    {
        LinearLayout group = (LinearLayout) ChangeTextAttributeActivity.this.findViewById(R.id.ButtonLayout);
        group.removeAllViews();
        int count = items.length;
        // two buttons per row
        for (int i = 0; i < count; ++i)
        {
            List<String> strings = new ArrayList<>();
            strings.add(items[i]);
            if (i + 1 < count)
            {
                ++i;
                strings.add(items[i]);
            }
            addButtonRow(group, strings);
        }
    }

    /**
     * The second cell is made INVISIBLE rather than GONE, so it keeps its space and a lone button
     * stays aligned with the column above it.
     */
    private void addButtonRow(ViewGroup group, List<String> strings)
    {
        ViewGroup insider =
                (ViewGroup) ThemeManager.getInstance().inflateLayout(R.layout.button_grid_layout, group, false);
        this.bindButton(insider, strings.get(0), R.id.View1);
        if (strings.size() > 1)
        {
            this.bindButton(insider, strings.get(1), R.id.View2);
        }
        else
        {
            insider.findViewById(R.id.View2).setVisibility(View.INVISIBLE);
        }
        group.addView(insider);
    }

    private void bindButton(ViewGroup insider, String text, int viewId)
    {
        final TextView button = (TextView) insider.findViewById(viewId);
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finishWithValue(button.getText().toString());
            }
        });
        button.setText(text);
        ButtonBackgrounds.setButtonBackground(button,
                true,
                ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Event, button.getContext()),
                ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Event_Pressed, button.getContext()));
    }

    /**
     * Every Ok_Pressed result goes through here and carries Value, the additional value and the
     * entry-kind code.
     */
    private void finishWithValue(String value)
    {
        Intent intent = new Intent();
        intent.putExtra("Value", value);
        intent.putExtra(ChangeTextAttributeActivity.additionalValueKey, this.additionalValue);
        intent.putExtra("EntryType", this.entryType.getCode());
        setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The adapter is reloaded after any returning activity, whatever the request code,
        // including EditItemsActivity.
        super.onActivityResult(requestCode, resultCode, data);
        if (this.adapter != null)
            this.adapter.reload();
        // Request and result codes arrive as ints, so they are compared with the enum ordinals.
        if (requestCode == ActivityRequestCode.FoodType.ordinal() &&
                data != null &&
                resultCode == ActivityResultCode.Ok_Pressed.ordinal())
        {
            // Indices 0 to 3 map to food, mother milk, formula and water. Any other value,
            // including the -1 used when the extra is missing, leaves the kind Undefined.
            int result = data.getIntExtra("Value", -1);
            EntryKind type = EntryKind.Undefined;
            switch (result)
            {
                case 0:
                    type = EntryKind.Feeding_Food;
                    break;

                case 1:
                    type = EntryKind.Feeding_Mothermilk;
                    break;

                case 2:
                    type = EntryKind.Feeding_Formula;
                    break;

                case 3:
                    type = EntryKind.Feeding_Water;
                    break;
            }
            handleNewType(type);
        }
    }

    /**
     * An Undefined kind does nothing and the dialog stays open. Any other kind finishes with
     * EntryTypeChanged and only the new kind's code, without a Value.
     */
    private void handleNewType(EntryKind entryKind)
    {
        if (entryKind != EntryKind.Undefined)
        {
            Intent intent = new Intent();
            intent.putExtra("EntryType", entryKind.getCode());
            setResultCodeWithIntent(ActivityResultCode.EntryTypeChanged, intent);
            finish();
        }
    }
}
