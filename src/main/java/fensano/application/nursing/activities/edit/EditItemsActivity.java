/*
 * Lists the food items through ItemVisibilityAdapter and opens EditItemActivity for the tapped
 * one, then reloads the list whenever a launched activity returns.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.model.FoodItem;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

public class EditItemsActivity extends NursingSubActivity {

    private ItemVisibilityAdapter adapter = null;

    public static void start(BaseActivity parentActivity) {
        Intent intent = new Intent(parentActivity, EditItemsActivity.class);
        parentActivity.startActivityForRequest(intent, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout layout, TextView header) {
        // Attached directly into the frame supplied by the base class.
        ThemeManager.getInstance().inflateLayout(R.layout.page_edit_items, layout, true);
        header.setText(R.string.label_edit);

        adapter = new ItemVisibilityAdapter(this);
        ListView list = (ListView)findViewById(R.id.MainView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position picks the adapter item, and its id is passed to the editor.
                FoodItem item = (FoodItem)adapter.getItem(i);
                EditItemActivity.start(EditItemsActivity.this, item.getId(), ActivityRequestCode.Undefined);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads on every result code, including when the editor is cancelled.
        adapter.reload();
    }
}
