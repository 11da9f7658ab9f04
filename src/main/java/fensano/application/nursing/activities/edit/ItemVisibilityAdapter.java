/*
 * Lists the visible food items from FoodEntryDatabase, with a delete button and a visibility
 * button on each row. Each button stores its row index in a view tag, and its click handler looks
 * the item up again from that index. The visibility button switches an item between
 * VISIBILITY_DEFAULT and VISIBILITY_SHOWN. Every click ends by reloading the list from the
 * database, so the screen shows the stored state.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.NursingDefaults;
import fensano.application.nursing.model.FoodItem;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ItemVisibilityAdapter extends BaseAdapter {
	
	private List<FoodItem> items = new ArrayList<FoodItem>();
	private BaseActivity activity = null;

    public ItemVisibilityAdapter(BaseActivity activity) {
    	this.activity = activity;
    	reload();
    }
    
    public void reload() {
    	items = FoodEntryDatabase.getInstance().getVisibleItems();
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
    	
        // Row views are reused when the list passes one in, and each call rebinds every field.
        if (convertView == null) {
        	convertView = ThemeManager.getInstance().inflateLayout(R.layout.listitem_edit_item, parent, false);
        }
        
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.DeleteButton);
        // The click handler reads the row index back from this tag rather than from the loop
        // variable.
        deleteButton.setTag(R.id.Key, position);

        ButtonBackgrounds.setIconButtonBackground(deleteButton, R.attr.icon_action_discard, true);

        deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int position = (int) v.getTag(R.id.Key);		
				FoodItem item = items.get(position);
				
				String summary = FoodEntryDatabase.getInstance().getFeedingSummary(item.getId());
				
				// An empty summary shows nothing. Otherwise the error text has {ItemName} replaced
				// by the item's name and the summary appended.
				if (!summary.isEmpty()) {
					
					String template = parent.getResources().getString(R.string.label_error_delete_item);
					template = template.replace("{ItemName}", item.getName());
					
					String message = template + summary;

					CustomAlertDialog.showErrorDialog(activity, message);
				}
				
				// The list reloads whether or not the dialog was shown.
				ItemVisibilityAdapter.this.reload();
			}
		});
        
        FoodItem item = items.get(position);
        
        ImageView visibilityButton = (ImageView) convertView.findViewById(R.id.VisibilityButton);
        visibilityButton.setTag(R.id.Key, position);

        visibilityButton.setVisibility(View.VISIBLE);
        // VISIBILITY_DEFAULT items show the visible icon and VISIBILITY_SHOWN items the invisible
        // icon; items of any other kind get no visibility button at all.
        if (item.getKind() == NursingDefaults.VISIBILITY_DEFAULT) {
            ButtonBackgrounds.setIconButtonBackground(visibilityButton, R.attr.icon_visible, true);
        }
        else if (item.getKind() == NursingDefaults.VISIBILITY_SHOWN) {

            ButtonBackgrounds.setIconButtonBackground(visibilityButton, R.attr.icon_invisible, true);
        }
        else {
        	visibilityButton.setVisibility(View.GONE);
        }
        
        visibilityButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int position = (int) v.getTag(R.id.Key);		
				FoodItem item = items.get(position);
				
				// A VISIBILITY_DEFAULT item is saved as VISIBILITY_SHOWN, and any other kind is
				// saved as VISIBILITY_DEFAULT, keeping the name unchanged.
				if (item.getKind() == NursingDefaults.VISIBILITY_DEFAULT) {
					FoodEntryDatabase.getInstance().saveItem(item.getId(), item.getName(), NursingDefaults.VISIBILITY_SHOWN);
				}
				else {
					FoodEntryDatabase.getInstance().saveItem(item.getId(), item.getName(), NursingDefaults.VISIBILITY_DEFAULT);
				}
							
				// Reloading picks up the new kind, so the next getView draws the other icon.
				ItemVisibilityAdapter.this.reload();
			}
		});

        TextView labelView = (TextView) convertView.findViewById(R.id.LabelView);
        labelView.setText(items.get(position).getName());
        
        return convertView;
    }

}
