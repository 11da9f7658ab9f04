/*
 * Lists the distinct comments stored in one category's composite database and lets the user flip
 * each comment's flag with an eye icon. reload pulls the comments with getUniqueComments(false)
 * and refreshes the list. A tap writes the inverted flag through updateComment and then reloads
 * everything, so each icon always shows the stored flag, not a local copy. Rows reuse convertView
 * when the list supplies one.
 */
package fensano.application.nursing.activities.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Tag;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display a set of entry comments allowing the user to mark individual comments as flagged (visible).
 */
public class EntryListAdapter extends BaseAdapter {

	private List<Tag> items= new ArrayList<Tag>();

	private BaseActivity context= null;

	/**
	 * Chosen once from the category passed to the constructor; every read and write goes to this
	 * database.
	 */
	private final CompositeDatabase store;

	public EntryListAdapter(final BaseActivity context, final Category category) {
		this.context= context;
		this.store= DatabaseRegistry.getInstance().getCompositeDatabase(category);

		reload();
	}

	public void reload() {
		items= store.getUniqueComments(false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View output;
		// Recycled rows are rebound in full below, including the listener, so no state from an
		// earlier position remains.
		if (convertView != null) {
			output= convertView;
		} else {
			output= ThemeManager.getInstance().inflateLayout(R.layout.listitem_edit_item, parent, false);
		}

		final ImageView deleteButton= (ImageView) output.findViewById(R.id.DeleteButton);
		// Deleting is not offered here: the button is hidden and its width is set to 0, because
		// INVISIBLE alone still reserves its space.
		deleteButton.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams params= deleteButton.getLayoutParams();
		params.width= 0;

		// The tag is captured for the listener below, so a recycled row always acts on the tag
		// from its latest bind.
		final Tag tag= items.get(position);
		final String displayValue= tag.getName();
		final boolean visible= tag.isFlagged();

		final ImageView visibilityButton= (ImageView) output.findViewById(R.id.VisibilityButton);
		// Stores the row position on the button under the Key id.
		visibilityButton.setTag(R.id.Key, position);

		if (visible) {
			ButtonBackgrounds.setIconButtonBackground(visibilityButton, R.attr.icon_visible, true);
		} else {
			ButtonBackgrounds.setIconButtonBackground(visibilityButton, R.attr.icon_invisible, true);
		}
		visibilityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The new flag is the inverse of the value read at load time; the reload then
				// fetches the stored state again.
				store.updateComment(tag.getId(), tag.getName(), !tag.isFlagged(), false);
				reload();
			}
		});

		final TextView textView= (TextView) output.findViewById(R.id.LabelView);
		textView.setText(displayValue);

		return output;
	}
}
