/*
 * Edits one profile given by the ProfileId extra, with the picture handled by ProfileImageHandler
 * and the date panel, name field and girl or boy buttons by EntryEditor. The form is saved when
 * the window detaches, after which profile observers and widgets are told to refresh. For an
 * existing profile a discard button asks for confirmation; on a positive answer the profile is
 * deleted, the first profile becomes active and widgets are rebuilt. Activity and permission
 * results are passed on to the image handler.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.layout.EntryEditor;
import fensano.application.nursing.layout.ProfileImageHandler;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.dialog.CustomAlertDialog;

public class EditProfileActivity extends NursingSubActivity {
	
	private SqlDatabase profileManager = DatabaseRegistry.getInstance().getSqlDatabase();
	private EntryRecord profile = null;

	private ProfileImageHandler profileImage = null;
	private EntryEditor profileForm = null;

	/**
	 * The profile id travels as the ProfileId extra; the screen is launched under the Undefined
	 * request code.
	 */
	public static void start(BaseActivity owner, long profileId) {
		Intent intent = new Intent(owner, EditProfileActivity.class);
		intent.putExtra("ProfileId", profileId);
		owner.startActivityForRequest(intent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void setupLayout(FrameLayout content, TextView title) {

		addInflatedView(content, title, R.layout.page_edit_profile, R.string.label_edit);
		
		// A missing extra gives -1, which also leaves out the delete button below.
		long profileId = getIntent().getLongExtra("ProfileId", -1);
		profile = profileManager.getProfile(profileId);
		profileImage = new ProfileImageHandler(this, profile, (TextView)findViewById(R.id.ImageViewText), (ImageView)findViewById(R.id.ImageView));
		profileForm = new EntryEditor(this, profile, (LinearLayout)findViewById(R.id.DatePanel), (EditText)findViewById(R.id.EditName), (RadioButton)findViewById(R.id.RadioButtonGirl), (RadioButton)findViewById(R.id.RadioButtonBoy));
		// Fills the form fields and then the picture from the loaded profile.
		profileForm.populate();
		profileImage.load();
				
		if (profileId > -1) {
			addActionBarButton(R.drawable.ic_action_discard_dark, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The name is put in single quotes and replaces the {Name} placeholder in the
					// confirmation text; with no profile the placeholder becomes empty.
					String name = EditProfileActivity.this.profile != null ? "'" + EditProfileActivity.this.profile.getLabel() + "'" : "";
					String str = EditProfileActivity.this.getResources().getString(R.string.label_delete_profile).replace("{Name}", name);                       
					CustomAlertDialog.show(EditProfileActivity.this, R.string.label_delete, str, 
						    ActivityRequestCode.DeleteProfile, false, true, true);
				}
			});
		}
	}
	
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Saving on detach stores the edits whichever way the screen is left; the observer notice
		// and widget rebuild then show them.
		profileForm.save();
		// Update gui to include edited data
		DatabaseRegistry.getInstance().getSqlDatabase().notifyObservers(EntryListener.Change.ProfileUpdated);
		WidgetManager.getInstance().buildGuiUpdate(true, true, "EditProfileActivity_onDetachedFromWindow");
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (   profile != null
			&& requestCode == ActivityRequestCode.DeleteProfile.ordinal()
			&& resultCode == ActivityResultCode.Positive_Pressed.ordinal()) {
			// After the delete the first profile is fetched or created with
			// getOrCreateFirstProfile(false) and made active, so the active id no longer points at
			// the deleted profile.
			profileManager.deleteProfile(profile.getId());
			EntryRecord rec = profileManager.getOrCreateFirstProfile(false);
			Navigator.getInstance().setActiveProfile(rec.getId());
			// All widgets are cancelled before a full rebuild.
			WidgetManager.getInstance().cancelAll();
			WidgetManager.getInstance().buildGuiUpdate(true, true, "DeleteProfile");
			finish();
		}
		// Runs for every result, including the delete confirmation, so the image handler can pick
		// out its own request codes.
		profileImage.handleActivityResult(this, requestCode, resultCode, data);
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission answers go straight to the image handler, which asked for them.
		profileImage.handlePermissionResult(requestCode, permissions, grantResults);
	}
}
