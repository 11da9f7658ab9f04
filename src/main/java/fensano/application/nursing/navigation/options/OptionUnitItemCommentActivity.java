/*
 * Menu page that groups units, item editing, comment editing and the converter. Each entry only
 * launches the matching activity with this one as parent.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.edit.ConverterActivity;
import fensano.application.nursing.activities.edit.EditItemsActivity;
import fensano.library.utilities.BaseActivity;

public class OptionUnitItemCommentActivity extends OptionsActivityBase {
    public static void start(BaseActivity parent) {
        Intent intent = new Intent(parent, OptionUnitItemCommentActivity.class);
        // Plain startActivity with no request code, so no result comes back through
        // onActivityResult.
        parent.startActivity(intent);
    }

    @Override
    protected void setupLayout(FrameLayout frameLayout, TextView menuLayout) {
        // The title is the units label, then the item label, then a literal "...", joined with " /
        // ".
        String title = getResources().getString(R.string.label_options_units) + " / " + getResources().getString(R.string.label_item) + " / " + "...";
        // addInflatedView returns the inflated menu layout; entries go into its MenuLayout child
        // in the order added below.
        LinearLayout panel = (LinearLayout) addInflatedView(frameLayout, menuLayout, R.layout.menu_panel, title).findViewById(R.id.MenuLayout);

        addMenuItem(panel, R.string.label_options_units, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionUnitsActivity.start(OptionUnitItemCommentActivity.this);
            }
        });

        addMenuItem(panel, R.string.label_editItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditItemsActivity.start(OptionUnitItemCommentActivity.this);
            }
        });

        addMenuItem(panel, R.string.label_edit_comments, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment screen opens through its launch method rather than start.
                OptionCommentStartActivity.launch(OptionUnitItemCommentActivity.this);
            }
        });

        // Added last, so the converter sits at the bottom of the menu.
        addMenuItem(panel, R.string.label_converter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConverterActivity.start(OptionUnitItemCommentActivity.this);
            }
        });

    }
}
