/*
 * Shows the comment entries of one category in a list and adds the comment menu for that category.
 * The category travels as its integer code in the MainType extra and falls back to Food when
 * missing. onActivityResult reloads the list whenever any started activity returns, so changes
 * made there appear straight away.
 */
package fensano.application.nursing.activities.edit;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.navigation.options.OptionCommentStartActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ThemeManager;

public class EditCommentsActivity extends NursingSubActivity {
	
	/**
	 * Created in setupLayout; onActivityResult depends on it to refresh the list.
	 */
	private EntryListAdapter adapter = null;

	public static void start(BaseActivity activity, Category type) {
		Intent startActivityIntent = new Intent(activity, EditCommentsActivity.class);
		// The category is sent as its integer code and turned back into a Category with fromCode
		// in setupLayout.
		startActivityIntent.putExtra("MainType", type.getCode());
		activity.startActivityForRequest(startActivityIntent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void setupLayout(FrameLayout baseFrame, TextView headerTitle) {
		ThemeManager.getInstance().inflateLayout(R.layout.page_edit_comments, baseFrame, true);
		
		// set the title
		headerTitle.setText(R.string.label_comments);
		
		// show list of entries
		int key = this.getIntent().getIntExtra("MainType", Category.Food.getCode());
		Category type = Category.fromCode(key);
		
		this.adapter = new EntryListAdapter(this, type);
		ListView listView = (ListView) findViewById(R.id.MainView);
		listView.setAdapter(this.adapter);
		
		// show buttons
		OptionCommentStartActivity.showCommentMenu(this, type);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads regardless of request or result code, including a cancelled return.
		this.adapter.reload();
	}
	

}
