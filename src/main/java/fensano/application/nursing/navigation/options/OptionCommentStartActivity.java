/*
 * Acts as a dispatcher for the per-category comment editors and has no page of its own. On setup
 * it opens the Food editor at once. Each time an editor returns with the Undefined request code,
 * the result code picks the next category: EditFoodComments, EditPumpingComments,
 * EditSleepingComments and EditEventComments map to Food, Pumping, Sleeping and Event, and any
 * other code finishes this activity. The static showCommentMenu builds the matching category tabs
 * inside a NursingSubActivity, where each tab sets one of those result codes and finishes.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.activities.edit.EditCommentsActivity;
import fensano.application.nursing.model.Category;
import fensano.library.utilities.BaseActivity;

public class OptionCommentStartActivity extends OptionsActivityBase {
	public static void launch(BaseActivity activity) {
		Intent intent = new Intent(activity, OptionCommentStartActivity.class);
		activity.startActivityForRequest(intent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void setupLayout(FrameLayout parent, TextView headline) {
		// Inflates nothing and goes straight to the Food editor, exactly as if EditFoodComments
		// had been returned.
		handleSelection(ActivityResultCode.EditFoodComments.ordinal());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For example, a result of EditSleepingComments.ordinal() opens the Sleeping editor, and
		// any code outside the four comment codes ends this activity.
		if (requestCode == ActivityRequestCode.Undefined.ordinal()) {
			handleSelection(resultCode);
		}
	}

	private void handleSelection(int resultCode) {
		// Turns off the transition animation, so passing through this activity between editors
		// does not show as a separate screen change.
		overridePendingTransition(0, 0);

		if (resultCode == ActivityResultCode.EditFoodComments.ordinal()) {
			EditCommentsActivity.start(this, Category.Food);
		} else if (resultCode == ActivityResultCode.EditPumpingComments.ordinal()) {
			EditCommentsActivity.start(this, Category.Pumping);
		} else if (resultCode == ActivityResultCode.EditSleepingComments.ordinal()) {
			EditCommentsActivity.start(this, Category.Sleeping);
		} else if (resultCode == ActivityResultCode.EditEventComments.ordinal()) {
			EditCommentsActivity.start(this, Category.Event);
		} else {
			finish();
		}
	}

	public static void showCommentMenu(final NursingSubActivity activity, Category selected) {
		activity.findViewById(R.id.ViewLayout).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.ViewButtonsLayout);
		activity.findViewById(R.id.MenuLayout);
		LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.ViewButtonsLayout);
		// Clears earlier tabs so that repeated calls do not stack duplicate buttons.
		buttons.removeAllViews();

		View nursing = activity.addTab(buttons, activity.getString(R.string.label_food), null);
		nursing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(ActivityResultCode.EditFoodComments.ordinal());
				activity.finish();
			}
		});
		// Only the tab equal to selected is styled as active; with Category.Undefined, none of the
		// four is.
		activity.styleTab(nursing, selected == Category.Food);

		View pumping = activity.addTab(buttons, activity.getString(R.string.label_pumping), null);
		pumping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(ActivityResultCode.EditPumpingComments.ordinal());
				activity.finish();
			}
		});
		activity.styleTab(pumping, selected == Category.Pumping);

		View sleeping = activity.addTab(buttons, activity.getString(R.string.label_sleeping), null);
		sleeping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(ActivityResultCode.EditSleepingComments.ordinal());
				activity.finish();
			}
		});
		activity.styleTab(sleeping, selected == Category.Sleeping);

		View special = activity.addTab(buttons, activity.getString(R.string.label_addon_event), null);
		special.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(ActivityResultCode.EditEventComments.ordinal());
				activity.finish();
			}
		});
		activity.styleTab(special, selected == Category.Event);
	}
}
