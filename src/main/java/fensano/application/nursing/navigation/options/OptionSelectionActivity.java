/*
 * Shows the top options menu, one row per options page, and each row starts that page's activity.
 * The notification row is added only on KitKat or later. The sync row first checks the contacts
 * and external storage write permissions. If it may go on, it opens the upgrade screen when sync
 * is off and the Syncing feature is unlicensed, and sync setup otherwise. When the permissions are
 * granted later, onRequestPermissionsResult opens sync setup.
 */
package fensano.application.nursing.navigation.options;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.UpgradeSyncingActivity;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.sync.rest.SyncInitActivity;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

public class OptionSelectionActivity extends OptionsActivityBase {
	public static void launch(BaseActivity activity) {
		Intent intent = new Intent(activity, OptionSelectionActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void setupLayout(FrameLayout parent, TextView headline) {
		View parentLayout = addInflatedView(parent, headline, R.layout.menu_panel, R.string.label_options);
		LinearLayout layout = (LinearLayout) parentLayout.findViewById(R.id.MenuLayout);

		addMenuItem(layout, R.string.label_options_general, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionGeneralActivity.launch(OptionSelectionActivity.this);
			}
		});

		addMenuItem(layout, R.string.label_options_backup, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionBackupActivity.launch(OptionSelectionActivity.this);
			}
		});

		// Joins three localized labels with slashes, in the form units / item / comments.
		String unitItemComment = getResources().getString(R.string.label_options_units) + " / "
				+ getResources().getString(R.string.label_item) + " / "
				+ getResources().getString(R.string.label_comments);
		addMenuItem(layout, unitItemComment, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionUnitItemCommentActivity.start(OptionSelectionActivity.this);
			}
		});

		addMenuItem(layout, R.string.label_option_theme, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionStyleStart.start(OptionSelectionActivity.this);
			}
		});

		addMenuItem(layout, R.string.label_options_view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionThemeViewActivity.start(OptionSelectionActivity.this);
			}
		});

		addMenuItem(layout, R.string.label_options_reminder, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OptionReminderActivity.launch(OptionSelectionActivity.this);
			}
		});

		// Matches OptionNotificationActivity, which before KitKat stores only the never value.
		if (ViewUtils.isKitKatOrLater()) {
			addMenuItem(layout, R.string.label_notification_status, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OptionNotificationActivity.launch(OptionSelectionActivity.this);
				}
			});
		}

		addMenuItem(layout, R.string.label_options_sync, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes on only when this returns true; otherwise the follow-up comes through
				// onRequestPermissionsResult with PermissionSync.
				if (SyncHelper.checkAndRequestPermissions(OptionSelectionActivity.this, ActivityRequestCode.PermissionSync, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					SyncDatabase syncDB = SyncDatabase.getInstance();
					// Sync off and feature unlicensed leads to the upgrade screen; if sync is
					// already enabled, setup opens even without the license.
					if (!syncDB.isSyncEnabled() && !LicenseManager.getInstance().isFeatureAvailable(Feature.Syncing)) {
						UpgradeSyncingActivity.start(OptionSelectionActivity.this);
					} else {
						SyncInitActivity.start(OptionSelectionActivity.this);
					}
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Opens sync setup only for PermissionSync, and only when both permissions are now held;
		// the license check from the click path is not made here.
		if (requestCode == ActivityRequestCode.PermissionSync.ordinal() && SyncHelper.hasPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			SyncInitActivity.start(this);
		}
	}
}
