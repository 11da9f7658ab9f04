/*
 * Dialog activity for editing a feeding item's amount and unit. start packs the amount, unit, item
 * name and entry-kind code into the intent and launches under the ChangeAmountAndUnit request
 * code. onCreate fills the fields from those extras, offers quick unit buttons taken from
 * FoodEntryDatabase, and hides the unit controls for kinds without a unit. OK returns the unit
 * text and the amount with Ok_Pressed; Cancel returns Cancel_Pressed with no data.
 */
package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.NursingDefaults;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.FoodSource;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.List;

public class ChangeAmountAndUnitActivity extends BaseNursingActivity
{

    /**
     * entryKind must not be null, because its code is read to build the intent.
     */
    public static void start(BaseActivity activity,
                             String itemName,
                             double amount,
                             String unit,
                             EntryKind entryKind)
    {
        Intent intent = new Intent(activity, ChangeAmountAndUnitActivity.class);
        intent.putExtra("Amount", amount);
        intent.putExtra("Unit", unit);
        intent.putExtra("ItemName", itemName);
        intent.putExtra("EntryType", entryKind.getCode());
        activity.startActivityForRequest(intent, ActivityRequestCode.ChangeAmountAndUnit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_change_amount_and_unit);

        Intent intent = getIntent();
        // If the EntryType extra is missing, the kind falls back to Feeding_Food.
        final EntryKind type = EntryKind
                .fromCode((intent.getIntExtra("EntryType", EntryKind.Feeding_Food.getCode())));
        String unit = intent.getStringExtra("Unit");
        final EditText unitView = ((EditText) findViewById(R.id.UnitView));
        unitView.setText(unit);

        // The visibility decides how the item is resolved in showUnitButtons. Mother milk and
        // water use the hidden value; every other kind uses the default.
        int visible = NursingDefaults.VISIBILITY_DEFAULT;
        if (type == EntryKind.Feeding_Mothermilk || type == EntryKind.Feeding_Water)
        {
            visible = NursingDefaults.VISIBILITY_HIDDEN;
        }
        showUnitButtons(intent.getStringExtra("ItemName"), visible, type);

        double amount = intent.getDoubleExtra("Amount", 0);
        final EditText amountView = ((EditText) findViewById(R.id.AmountView));
        // Zero, which is also the value when the extra is missing, shows an empty field rather
        // than "0".
        if (amount == 0)
        {
            amountView.setText("");
        }
        else
        {
            amountView.setText(TextFormatter.getPlainFormat().format(amount));
        }
        // mother milk, water and formula are entered without a unit
        boolean hasUnit = (type != EntryKind.Feeding_Mothermilk &&
                type != EntryKind.Feeding_Water &&
                type != EntryKind.Feeding_Formula);
        if (hasUnit == false)
        {
            findViewById(R.id.UnitLabelView).setVisibility(View.GONE);
            findViewById(R.id.ButtonPanel).setVisibility(View.GONE);
            findViewById(R.id.UnitView).setVisibility(View.GONE);
        }

        findViewById(R.id.Button_Cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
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
                Intent intent = new Intent();
                // The unit is sent back even when the unit views are hidden, so it returns the
                // caller's original unit unchanged.
                intent.putExtra("Unit", unitView.getText().toString());
                String value = amountView.getText().toString();
                // Parsing uses Double.parseDouble, so only '.' works as the decimal separator.
                // Empty input returns an amount of 0 and closes with Ok_Pressed; unparsable
                // input keeps the dialog open.
                double result = 0;
                try
                {
                    if (value.isEmpty() == false)
                        result = Double.parseDouble(value);
                }
                catch (Exception ex)
                {
                    // incorrect user input keeps the dialog open for correction
                    amountView.requestFocus();
                    amountView.selectAll();
                    return;
                }
                intent.putExtra("Amount", result);
                setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, intent);
                finish();
            }
        });

        // The keyboard is shown and the amount field focused so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(amountView, InputMethodManager.SHOW_FORCED);
        amountView.requestFocus();
    }

    @Override
    public boolean isDialog()
    {
        return true;
    }

    /**
     * Resolves the item with getOrCreateItem(texts, visibility) and loads the units stored for its
     * id. It offers one button per unit, and a click only fills UnitView without closing the
     * dialog.
     */
    public void showUnitButtons(String texts, int visibility, EntryKind entryKind)
    {
        FoodEntryDatabase db = FoodEntryDatabase.getInstance();
        List<FoodSource> units = db.getUnits(db.getOrCreateItem(texts, visibility).getId());
        // With zero or one unit there is no choice to offer, so the layout's existing contents
        // stay as they are.
        if (units.size() < 2)
            return;
        LinearLayout group = (LinearLayout) findViewById(R.id.ButtonLayout);
        // Old views are removed before the new row is added.
        group.removeAllViews();

        // A new LinearLayout is horizontal by default, so all unit buttons share a single row.
        LinearLayout insider = new LinearLayout(group.getContext());
        for (int i = 0; i < units.size(); ++i)
        {
            // The name is copied into a final local so each button's listener writes its own unit.
            final String name = units.get(i).getName();
            TextView button =
                    (TextView) ThemeManager.getInstance().inflateLayout(R.layout.button_linear_layout, insider, false);
            button.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((EditText) findViewById(R.id.UnitView)).setText(name);
                }
            });
            button.setText(name);
            ButtonBackgrounds.setButtonBackground(button,
                    true,
                    ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Event, button.getContext()),
                    ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Event_Pressed, button.getContext()));
            insider.addView(button);
        }
        group.addView(insider);
    }
}
