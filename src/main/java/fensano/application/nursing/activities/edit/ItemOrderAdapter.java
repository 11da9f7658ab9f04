/*
 * Lists the event types of one profile from EventDatabase and draws each row through
 * EventItemBuilder, which receives this adapter. moveUp and moveDown swap two neighbours by
 * writing each one's new position to the database, then reload the list. The order on screen is
 * therefore always the order read back from storage.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.layout.items.EventItemBuilder;
import fensano.application.nursing.model.Baby;
import fensano.library.utilities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ItemOrderAdapter extends BaseAdapter {
	
	private List<Baby> items = new ArrayList<Baby>();
	private final EventItemBuilder itemRenderer;
	private final EventDatabase itemRepository;
	private final long profileId;

    public ItemOrderAdapter(BaseActivity activity, long profileId) {
    	itemRenderer = new EventItemBuilder(activity);
    	itemRepository = EventDatabase.getInstance();
    	this.profileId = profileId;
    	reloadItems();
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
       
    /**
     * No views are reused; every call builds a new row through the builder.
     */
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	return itemRenderer.createView(parent, items.get(position), this);
    }
    
    private void reloadItems() {    	
    	items = EventDatabase.getInstance().getEventTypes(profileId);
    	notifyDataSetChanged();
    }    
    
    public void refresh() {
    	reloadItems();
    }

	public void moveUp(Baby item) {

		int oldPos = items.indexOf(item);

		// The first item stays put, and so does the last one in moveDown.
		if (oldPos == 0) {
			return;
		}

		swapItems(oldPos - 1, oldPos);
	}

	public void moveDown(Baby item) {

		int oldPos = items.indexOf(item);

		if (oldPos == items.size() - 1) {
			return;
		}

		swapItems(oldPos, oldPos + 1);
	}

	/**
	 * Stores item A at B's position and item B at A's. For example, moveUp on position 3 calls
	 * swapItems(2, 3): the item at 2 is saved with position 3 and the item at 3 with position 2.
	 * The reload then fetches the new order.
	 */
	private void swapItems(int itemAPosition, int itemBPosition) {

		Baby itemA = items.get(itemAPosition);
		Baby itemB = items.get(itemBPosition);

		itemRepository.saveEventType(
				itemA.getId(),
				itemA.getName(),
				itemA.getColor(),
				itemBPosition,
                false,
                itemA.getProfileId(),
                itemA.getType(),
                false);

		itemRepository.saveEventType(
				itemB.getId(),
				itemB.getName(),
				itemB.getColor(),
				itemAPosition,
				true,
                itemB.getProfileId(),
                itemB.getType(),
                false);

		reloadItems();
	}
}
