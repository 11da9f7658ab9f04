/*
 * Lets the user choose, per profile, how the running and stopped notifications for Food, Pumping
 * and Sleeping are shown, storing each choice as an int in Settings2. The value 2 is labeled
 * never, 1 status and 0 lockscreen. On first open the ShowNotificationWarning flag is cleared and
 * a warning dialog is shown, and the views are built only when that dialog's result arrives;
 * otherwise they are built at once. Tapping a row records the category and its running or stopped
 * side in fields and opens ValueSelectionActivity. An Ok result is written back, then the rows are
 * rebuilt and a widget update is requested.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.edit.ValueSelectionActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

public class OptionNotificationActivity extends OptionsActivityBase {
	public static void launch(BaseActivity activity) {
		Intent intent = new Intent(activity, OptionNotificationActivity.class);
		activity.startActivityForRequest(intent, ActivityRequestCode.Undefined);
	}

	/**
	 * Database used for profile lookups; selectedProfile starts at the active profile in initViews
	 * and moves when the profile button is pressed.
	 */
	private SqlDatabase profiles = DatabaseRegistry.getInstance().getSqlDatabase();
	private EntryRecord selectedProfile = null;
	/**
	 * Which side of selectedCategory the pending ValueSelectionActivity result belongs to: true
	 * for the running notification, false for the stopped one.
	 */
	private boolean editingRunning = false;

	@Override
	protected void setupLayout(FrameLayout parent, TextView headline) {
		addInflatedView(parent, headline, R.layout.page_option_notifications, R.string.label_notification_status);

		String key = "ShowNotificationWarning";
		if (Settings2.getInstance().getBoolean(key)) {
			// The flag is cleared before the dialog is shown, so the warning appears only once; in
			// that case initViews runs later from onActivityResult with NotificationWarning.
			Settings2.getInstance().setBoolean(key, false, false);
			CustomAlertDialog.show(this, R.string.label_warning, R.string.label_notifiaction_warning, ActivityRequestCode.NotificationWarning, true, false, false);
		} else {
			initViews();
		}
	}

	private void initViews() {
		selectedProfile = profiles.getProfile(Navigator.getInstance().getActiveProfileId());
		// With fewer than two profiles the switcher is hidden and the page stays on the active
		// profile.
		if (DatabaseRegistry.getInstance().getSqlDatabase().countProfiles() < 2) {
			findViewById(R.id.ProfilePanel).setVisibility(View.GONE);
		} else {
			View profileButton = findViewById(R.id.ProfileButton);
			ButtonBackgrounds.setDefaultButtonBackground(profileButton);
			profileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves to the profile returned by getNextProfile and rebuilds the rows, so
					// all later reads and writes use that profile's id.
					selectedProfile = profiles.getNextProfile(selectedProfile);
					refreshContentPanel();
				}
			});
		}

		Resources r = getResources();
		// Shared first line of the three bulk buttons, giving two-line labels such as the all
		// label above the never label.
		String line1 = r.getString(R.string.label_all) + "\n";


		TextView offButton = (TextView) findViewById(R.id.Button_All_Off);
		offButton.setText(line1 + r.getString(R.string.label_options_never));
		ButtonBackgrounds.setDefaultButtonBackground(offButton);
		offButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllStatus(2);
			}
		});

		TextView statusButton = (TextView) findViewById(R.id.Button_All_Status);
		statusButton.setText(line1 + r.getString(R.string.label_notification_status));
		ButtonBackgrounds.setDefaultButtonBackground(statusButton);
		statusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllStatus(1);
			}
		});

		TextView lockscreenButton = (TextView) findViewById(R.id.Button_All_StatusLockScreen);
		lockscreenButton.setText(line1 + r.getString(R.string.label_notification_status_lockscreen));
		ButtonBackgrounds.setDefaultButtonBackground(lockscreenButton);
		lockscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllStatus(0);
			}
		});

		refreshContentPanel();
	}

	/**
	 * Writes value to all six keys of selectedProfile, running and stopped for each of the three
	 * categories. Each key is a fixed name followed by the profile id, so for profile id 7 the
	 * first key is NotificationNursingRunning7. Every write is paired with markNotificationShown
	 * for the same category and side. Before KitKat only value 2 passes the check, so the status
	 * and lockscreen buttons change nothing there.
	 */
	private void setAllStatus(int value) {
		if (ViewUtils.isKitKatOrLater() || value == 2) {
			long profileId = selectedProfile.getId();
			Settings2.getInstance().setIntNotify("NotificationNursingRunning" + profileId, value);
			Settings2.getInstance().markNotificationShown(Category.Food, true, profileId);
			Settings2.getInstance().setIntNotify("NotificationPumpingRunning" + profileId, value);
			Settings2.getInstance().markNotificationShown(Category.Pumping, true, profileId);
			Settings2.getInstance().setIntNotify("NotificationSleepingRunning" + profileId, value);
			Settings2.getInstance().markNotificationShown(Category.Sleeping, true, profileId);

			Settings2.getInstance().setIntNotify("NotificationNursingStopped" + profileId, value);
			Settings2.getInstance().markNotificationShown(Category.Food, false, profileId);
			Settings2.getInstance().setIntNotify("NotificationPumpingStopped" + profileId, value);
			Settings2.getInstance().markNotificationShown(Category.Pumping, false, profileId);
			Settings2.getInstance().setIntNotify("NotificationSleepingStopped" + profileId, value);
			Settings2.getInstance().markNotificationShown(Category.Sleeping, false, profileId);

			refreshContentPanel();
			// The rows are rebuilt first, then a widget GUI update is requested, tagged with the
			// name of this call site.
			WidgetManager.getInstance().buildGuiUpdate(true, true, "OptionsNotification_setAll");

			AppLogger.reportErrorAndStore("Notification", "setAll to " + value + " notificationValid:" + ViewUtils.isLollipopOrLater());
		}
	}

	/**
	 * Inflates one row for category and appends it to contentPanel. The running and stopped panels
	 * store category and side in fields before starting ValueSelectionActivity, because
	 * onActivityResult later receives only the chosen value. Both status texts come from keys that
	 * notificationKey builds for selectedProfile, using a ViewUtils value as the default when no
	 * value is stored.
	 */
	private void addStatusRow(LinearLayout contentPanel, int headline, final Category category) {
		View statusRow = ThemeManager.getInstance().inflateLayout(R.layout.part_notification_status, contentPanel, false);
		contentPanel.addView(statusRow);
		((TextView) statusRow.findViewById(R.id.HeadLine)).setText(headline);

		statusRow.findViewById(R.id.RunningPanel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCategory = category;
				editingRunning = true;
				ValueSelectionActivity.start(
						OptionNotificationActivity.this,
						5,
						ActivityRequestCode.Undefined);
			}
		});

		statusRow.findViewById(R.id.StoppedPanel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedCategory = category;
				editingRunning = false;
				ValueSelectionActivity.start(
						OptionNotificationActivity.this,
						5,
						ActivityRequestCode.Undefined);
			}
		});

		String key = Settings2.getInstance().notificationKey(category, false, selectedProfile.getId());
		int stoppedValue = Settings2.getInstance().getIntOrDefault(key, ViewUtils.getLayoutColumns());
		((TextView) statusRow.findViewById(R.id.StoppedStatus)).setText(getStatusLabel(stoppedValue));

		key = Settings2.getInstance().notificationKey(category, true, selectedProfile.getId());
		int runningValue = Settings2.getInstance().getIntOrDefault(key, ViewUtils.getLayoutMode());
		((TextView) statusRow.findViewById(R.id.RunningStatus)).setText(getStatusLabel(runningValue));
	}

	/**
	 * Any value other than 0, 1 or 2 gives an empty label.
	 */
	private String getStatusLabel(int value) {
		String result = "";
		Resources r = getResources();

		switch (value) {

			case 2:
				result = r.getString(R.string.label_options_never);
				break;
			case 1:
				result = r.getString(R.string.label_notification_status);
				break;
			case 0:
				result = r.getString(R.string.label_notification_status_lockscreen);
				break;
		}
		return result;

	}

	/**
	 * Category of the row whose selection is pending; while it is Undefined, every result except
	 * the warning dialog's is ignored.
	 */
	private Category selectedCategory = Category.Undefined;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.NotificationWarning.ordinal()) {
			initViews();
		} else if (selectedCategory != Category.Undefined) {
			if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
				// A missing Value extra yields -1 and is dropped by the range check, so only 0, 1
				// or 2 go further; for example, a 3 leaves both the settings and the panel
				// untouched.
				int dayCount = data.getIntExtra("Value", -1);
				if (dayCount > -1 && dayCount < 3) {
					// Applies the same rule as setAllStatus: before KitKat only 2 is stored, yet
					// the panel and widgets are refreshed for any value in range.
					if (ViewUtils.isKitKatOrLater() || dayCount == 2) {
						String key = Settings2.getInstance().notificationKey(selectedCategory, editingRunning, selectedProfile.getId());
						Settings2.getInstance().setIntNotify(key, dayCount);
						Settings2.getInstance().markNotificationShown(selectedCategory, editingRunning, selectedProfile.getId());

						AppLogger.reportErrorAndStore("Notification", key + "=" + getStatusLabel(dayCount) + " notificationValid:" + ViewUtils.isLollipopOrLater());
					}
					refreshContentPanel();

					WidgetManager.getInstance().buildGuiUpdate(true, true, "OptionsNotification_onActivityResult");
				}
			}
		}
	}

	/**
	 * Sets the profile button label, then rebuilds the three rows for selectedProfile from
	 * scratch, removing the old rows first so that they do not pile up on each refresh.
	 */
	private void refreshContentPanel() {
		if (selectedProfile != null) {
			((TextView) findViewById(R.id.ProfileButton)).setText(selectedProfile.getLabel());
		}

		LinearLayout contentPanel = (LinearLayout) findViewById(R.id.ContentPanel);
		contentPanel.removeAllViews();
		selectedProfile.getId();

		addStatusRow(contentPanel, R.string.label_addon_nursing_feeding, Category.Food);
		addStatusRow(contentPanel, R.string.label_pumping, Category.Pumping);
		addStatusRow(contentPanel, R.string.label_addon_sleeping, Category.Sleeping);
	}


}
