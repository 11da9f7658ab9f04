/*
 * Dialog for choosing a feeding kind and an item name, which returns both to the caller in the
 * 'Value' and 'EntryType' result extras. Four kind buttons change entryType: food and formula keep
 * the dialog open and relabel the field, while water and mother milk finish at once with
 * EntryTypeChanged. The name comes either from the auto-complete field, whose suggestions come
 * from FilterableListAdapter, or from the suggestion buttons built in onItemsChanged. Both paths
 * end in finishWithValue with Ok_Pressed, and Cancel returns Cancel_Pressed with no data.
 */
package fensano.application.nursing.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.BaseNursingActivity;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class EditFoodTypeActivity extends BaseNursingActivity
    implements FilterResultListener {

    /**
     * Created in onCreate before updateButtons runs, and updateButtons calls it for food and
     * formula.
     */
    private FilterableListAdapter suggestionAdapter = null;

    /**
     * Read from the launch intent, replaced by the kind buttons and sent back with every
     * non-cancel result.
     */
    private EntryKind entryType = EntryKind.Undefined;

    /**
     * The caller receives the result in onActivityResult under the given request code, and the
     * text prefills the name field.
     */
    public static void launch(BaseActivity activity, EntryKind entryType, String text, ActivityRequestCode requestCode) {
        Intent intent = new Intent(activity, EditFoodTypeActivity.class);
        intent.putExtra("Value", text);
        intent.putExtra("EntryType", entryType.getCode());
        activity.startActivityForRequest(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_food_type);

        Intent currentIntent = getIntent();
        entryType = EntryKind.fromCode(currentIntent.getIntExtra("EntryType", EntryKind.Undefined.getCode()));
        String value = currentIntent.getStringExtra("Value");

        AutoCompleteTextView suggestionView = (AutoCompleteTextView)findViewById(R.id.ValueView);
        suggestionView.setText(value);
        // A threshold of 1 shows suggestions from the first typed character.
        suggestionView.setThreshold(1);
        // Passing this activity as the listener routes filter results to onItemsChanged.
        suggestionAdapter = new FilterableListAdapter(this, entryType, FilterableListAdapter.MODE_ALL, "", this);
        suggestionView.setAdapter(suggestionAdapter);

        findViewById(R.id.Button_Cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResultCodeWithIntent(ActivityResultCode.Cancel_Pressed, null);
                        finish();
                    }
                });

        findViewById(R.id.Button_OK)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText valueView = (EditText)findViewById(R.id.ValueView);
                        // The typed text is returned as it is, including an empty string.
                        finishWithValue(valueView.getText().toString());
                    }
                });

        fitButtonText((TextView)findViewById(R.id.FoodButton));
        fitButtonText((TextView)findViewById(R.id.FormulaButton));
        fitButtonText((TextView)findViewById(R.id.WaterButton));
        fitButtonText((TextView)findViewById(R.id.MothermilkButton));

        // Asks for the keyboard to be shown and focuses the name field as the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(suggestionView, InputMethodManager.SHOW_FORCED);
        suggestionView.requestFocus();

        findViewById(R.id.FoodGroupLayout).setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        findViewById(R.id.RelLayout1).setBackgroundColor(ThemeColors.getInstance().getAccentTextColor());
        findViewById(R.id.RelLayout2).setBackgroundColor(ThemeColors.getInstance().getAccentTextColor());
        findViewById(R.id.RelLayout3).setBackgroundColor(ThemeColors.getInstance().getAccentTextColor());
        findViewById(R.id.RelLayout4).setBackgroundColor(ThemeColors.getInstance().getAccentTextColor());

        // Passing true here attaches the kind buttons' click listeners; later refreshes pass false
        // and leave those listeners in place.
        updateButtons(true);
    }

    private void fitButtonText(final TextView txtView){
        // Total height in dp allowed for a kind button's text view.
        final int fitHeight = 36;

        // From Android N on, the text size is fixed at 14 before the line count is measured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                txtView.setTextSize(14.0f);

        // Posted so it runs after the view has been laid out and its line count is known.
        txtView.post(new Runnable() {
            @Override
            public void run() {
                int linecount = txtView.getLineCount();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtView.getLayoutParams();
                // A single-line label gets a 10dp top margin and loses the same amount of height,
                // so 36dp becomes 26dp; multi-line labels use the full 36dp with no margin.
                int marginBottom = (linecount == 1 ? ViewUtils.dpToPx(10) : 0);

                // Skips setting new layout params when the margin already matches.
                if(params.topMargin != marginBottom) {
                    params.setMargins(0, marginBottom, 0, 0);
                    params.height = ViewUtils.dpToPx(fitHeight) - marginBottom;
                    txtView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Restyles all four kind buttons so only the one that matches entryType looks selected, then
     * sets the field label for that kind.
     */
    private void updateButtons(boolean animate) {
        setupButton(findViewById(R.id.FoodButton), findViewById(R.id.FoodButtonSpace), entryType == EntryKind.Feeding_Food, animate);
        setupButton(findViewById(R.id.MothermilkButton), findViewById(R.id.MothermilkButtonSpace), entryType == EntryKind.Feeding_Mothermilk, animate);
        setupButton(findViewById(R.id.WaterButton), findViewById(R.id.WaterButtonSpace), entryType == EntryKind.Feeding_Water, animate);
        setupButton(findViewById(R.id.FormulaButton), findViewById(R.id.FormulaButtonSpace), entryType == EntryKind.Feeding_Formula, animate);

        TextView labelView = (TextView)findViewById(R.id.FoodLabelView);
        if(entryType == EntryKind.Feeding_Food) {
            labelView.setText(R.string.label_item);
            labelView.setVisibility(View.VISIBLE);
            // The adapter's kind is updated only for food and formula.
            suggestionAdapter.setEntryType(entryType);
        } else if(entryType == EntryKind.Feeding_Formula) {
            labelView.setText(R.string.label_manufacturer);
            labelView.setVisibility(View.VISIBLE);
            suggestionAdapter.setEntryType(entryType);
        } else
            labelView.setVisibility(View.GONE);
    }

    private void setupButton(View view, View space, boolean selected, boolean animate) {
        styleButton(view, space, selected, animate);
    }

    private void styleButton(View view, View space, boolean selected, boolean animate) {
        TextView text = (TextView)view;
        text.setBackgroundColor(ThemeColors.getInstance().getAccentTextColor());
        // Selected buttons use the dark primary text colour and the others the secondary colour,
        // while the space under the selected button takes the secondary theme colour.
        text.setTextColor(getResources().getColor(selected ? R.color.TextColor_Primary_Dark : R.color.Color_Secondary));
        int activeBackgroundColor = ThemeColors.getInstance().getSecondaryColor();
        space.setBackgroundColor(selected ? activeBackgroundColor : ThemeColors.getInstance().getAccentTextColor());

        // Listeners are attached only on the first call; later calls with false keep the listeners
        // set here.
        if (animate) {
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View foodBtn = findViewById(R.id.FoodButton);
                    View mothermilkBtn = findViewById(R.id.MothermilkButton);
                    View waterBtn = findViewById(R.id.WaterButton);
                    View formulaBtn = findViewById(R.id.FormulaButton);
                    // Views are compared by identity to map the tapped button to its kind.
                    if (foodBtn == v)
                        entryType = EntryKind.Feeding_Food;
                    else if (mothermilkBtn == v)
                        entryType = EntryKind.Feeding_Mothermilk;
                    else if (waterBtn == v)
                        entryType = EntryKind.Feeding_Water;
                    else if (formulaBtn == v)
                        entryType = EntryKind.Feeding_Formula;
                    // Water and mother milk close the dialog at once with EntryTypeChanged and no
                    // name; food and formula only restyle the buttons.
                    if (entryType == EntryKind.Feeding_Water || entryType == EntryKind.Feeding_Mothermilk) {
                        Intent intent = new Intent();
                        intent.putExtra("EntryType", entryType.getCode());
                        setResultCodeWithIntent(ActivityResultCode.EntryTypeChanged, intent);
                        finish();
                    } else
                        updateButtons(false);
                }
            });
        }
    }

    @Override
    public boolean isDialog() {
        return true;
    }

    /**
     * Receives the filter results and rebuilds the suggestion buttons, two per row; for water and
     * mother milk the old buttons are cleared and none are added.
     */
    @Override
    public void onItemsChanged(String[] items) {
        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.ButtonLayout);
        buttonLayout.removeAllViews();
        if(entryType == EntryKind.Feeding_Mothermilk || entryType == EntryKind.Feeding_Water)
            return;
        // The index moves twice per row, once in the check below and once in the loop step; five
        // items give the rows [0,1], [2,3] and [4].
        for(int i=0; i<items.length; i++) {
            final List<String> btns = new ArrayList<>();
            btns.add(items[i]);
            if(++i < items.length)
                btns.add(items[i]);

            addButtonRow(buttonLayout, btns);
        }
    }

    private void addButtonRow(ViewGroup buttonLayout, List<String> buttons) {
        // Inflated without attaching, and then added once both labels are set.
        ViewGroup buttonRow = (ViewGroup) ThemeManager.getInstance().inflateLayout(R.layout.button_grid_layout, buttonLayout, false);
        setupButtonLabel(buttonRow, buttons.get(0), R.id.View1);
        if(buttons.size() > 1)
            setupButtonLabel(buttonRow, buttons.get(1), R.id.View2);
        else
            buttonRow.findViewById(R.id.View2).setVisibility(View.INVISIBLE);

        buttonLayout.addView(buttonRow);
    }

    private void setupButtonLabel(ViewGroup parent, String buttonText, int viewId) {
        final TextView button = (TextView) parent.findViewById(viewId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tapped suggestion returns its label as shown, the same way OK returns the
                // typed text.
                finishWithValue(button.getText().toString());
            }
        });
        button.setText(buttonText);
        ButtonBackgrounds.setButtonBackground(button, true, ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Event, button.getContext()), ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Event_Pressed, button.getContext()));
    }

    /**
     * The one exit that carries a name: sends the value and the current kind with Ok_Pressed, then
     * closes.
     */
    private void finishWithValue(String value) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("Value", value);
        resultIntent.putExtra("EntryType", entryType.getCode());
        setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, resultIntent);
        finish();
    }
}
