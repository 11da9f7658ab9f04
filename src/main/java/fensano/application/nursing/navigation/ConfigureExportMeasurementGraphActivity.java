/*
 * Lets the user pick a profile, a measurement type and a span of one to five years for a
 * measurement graph export, then returns the choice as intent extras with Ok_Pressed. The
 * measurement buttons highlight the selected type, and updateYearOptions preselects the span from
 * the profile's age at setup and whenever the profile changes. export reads the radio buttons back
 * and sends the years, the measurement type value and the profile id.
 */
package fensano.application.nursing.navigation;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.NursingSubActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.application.nursing.model.EntryRecord;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.PeriodFormatter;
import fensano.library.utilities.icons.ButtonBackgrounds;

import java.util.Date;

public class ConfigureExportMeasurementGraphActivity extends NursingSubActivity {

	/**
	 * Weight is selected until another measurement button is tapped.
	 */
	private MeasurementType measurementType = MeasurementType.Weight;
	private EntryRecord profile = null;
	private SqlDatabase profileManager = DatabaseRegistry.getInstance().getSqlDatabase();
	
	
	/**
	 * Opens this screen for a result under the caller's request code.
	 */
	public static void start(BaseActivity owner, ActivityRequestCode requestCode) {
		Intent intent = new Intent(owner, ConfigureExportMeasurementGraphActivity.class);
		owner.startActivityForRequest(intent, requestCode);
	}
	
	
	@Override
	protected void setupLayout(FrameLayout content, TextView title) {

		addInflatedView(content, title, R.layout.page_export_graph_measurement, R.string.label_export_measurement_graph);
				
		// Starts from the active profile; the profile button cycles to the next one.
		profile = profileManager.getProfile(Navigator.getInstance().getActiveProfileId());
		
		setupMeasurementButton(R.id.Button_weight, MeasurementType.Weight);
		setupMeasurementButton(R.id.Button_length, MeasurementType.Length);
		setupMeasurementButton(R.id.Button_head, MeasurementType.Head);
		// Needed once after setup: the button labels are set inside setMeasurementButtonSelected,
		// not in setupMeasurementButton.
		updateMeasurementButtons();
		
		final TextView profileButton = (TextView)findViewById(R.id.ProfileButton);
		ButtonBackgrounds.setDefaultButtonBackground(profileButton);
		profileButton.setText(profile.getLabel());
		profileButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing profile resets the preselected year span to fit the new profile's age.
				ConfigureExportMeasurementGraphActivity.this.profile = ConfigureExportMeasurementGraphActivity.this.profileManager.getNextProfile(ConfigureExportMeasurementGraphActivity.this.profile);
				profileButton.setText(ConfigureExportMeasurementGraphActivity.this.profile.getLabel());
				updateYearOptions();
			}
		});
		
		// The profile step and button appear only when more than one profile exists.
		int visibility = (profileManager.countProfiles() > 1) ? View.VISIBLE : View.GONE;
		findViewById(R.id.LabelStep0).setVisibility(visibility);
		profileButton.setVisibility(visibility);
		
		// With one profile the labels read 1 and 2; with several they read 1 to 3.
		int step = 1;
		if (visibility == View.VISIBLE) {
			((TextView)findViewById(R.id.LabelStep0)).setText("" + step++ + getResources().getString(R.string.label_export_step0));
		}
		((TextView)findViewById(R.id.LabelStep1)).setText("" + step++ + getResources().getString(R.string.label_export_step1));
		((TextView)findViewById(R.id.LabelStep2)).setText("" + step++ + getResources().getString(R.string.label_export_step2));
		
		updateYearOptions();
		
		findViewById(R.id.Button_Export).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				export();
			}
		});
	}
	
	
	private void updateYearOptions() {
		
		Resources resources = getResources();
		
		// Stays at five years when there is no profile or no birth date.
		int numberYears = 5;
		if (profile != null && profile.getBirthDate() != null) {
			// Age in whole years plus one, capped at five: e.g. 400 days gives 400 / 365 cut to 1,
			// plus 1, so 2 years; a baby under a year gets 1, and anyone four or older gets 5.
			numberYears = Math.min(5, (int)(double)(new PeriodFormatter().calculatePeriod(profile.getBirthDate(), new Date()).totalDays / 365L) + 1);
		}
		
		RadioButton button;
		
		button = (RadioButton)findViewById(R.id.radioButton1Year);
		button.setText("1 " + resources.getString(R.string.label_year));
		// Each button is checked only when numberYears equals its own value.
		button.setChecked(numberYears == 1);
		
		button = (RadioButton)findViewById(R.id.radioButton2Year);
		button.setText("2 " + resources.getString(R.string.label_years));
		button.setChecked(numberYears == 2);
		
		button = (RadioButton)findViewById(R.id.radioButton3Year);
		button.setText("3 " + resources.getString(R.string.label_years));
		button.setChecked(numberYears == 3);
		
		button = (RadioButton)findViewById(R.id.radioButton4Year);
		button.setText("4 " + resources.getString(R.string.label_years));
		button.setChecked(numberYears == 4);
		
		button = (RadioButton)findViewById(R.id.radioButton5Year);
		button.setText("5 " + resources.getString(R.string.label_years));
		button.setChecked(numberYears == 5);
	}
	
	
	/**
	 * Clicking a button stores its type and refreshes every button's highlight.
	 */
	private void setupMeasurementButton(int buttonId, final MeasurementType type) {
		final TextView button = (TextView)findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				measurementType = type;
				updateMeasurementButtons();
			}
		});
	}
	
	
	private void updateMeasurementButtons() {
		setMeasurementButtonSelected(R.id.Button_weight, R.string.label_weight, measurementType == MeasurementType.Weight);
		setMeasurementButtonSelected(R.id.Button_length, R.string.label_height, measurementType == MeasurementType.Length);
		setMeasurementButtonSelected(R.id.Button_head, R.string.label_head, measurementType == MeasurementType.Head);
	}
	
	
	/**
	 * Sets the label on every refresh as well as the pressed or default background.
	 */
	private void setMeasurementButtonSelected(int buttonId, int stringId, boolean selected) {
		TextView button = (TextView)findViewById(buttonId);
		button.setText(stringId);
		if (selected) {
			ButtonBackgrounds.setPressedButtonBackground(button);
		} else {
			ButtonBackgrounds.setDefaultButtonBackground(button);
		}
	}
	
	
	public void export() {

		// Stays at five if no radio button is checked.
		int numberYears = 5;
		RadioButton button1Year = (RadioButton)findViewById(R.id.radioButton1Year);
		RadioButton button2Year = (RadioButton)findViewById(R.id.radioButton2Year);
		RadioButton button3Year = (RadioButton)findViewById(R.id.radioButton3Year);
		RadioButton button4Year = (RadioButton)findViewById(R.id.radioButton4Year);
		RadioButton button5Year = (RadioButton)findViewById(R.id.radioButton5Year);
		// The last checked option wins
		if (button1Year.isChecked()) {
			numberYears = 1;
		}
		if (button2Year.isChecked()) {
			numberYears = 2;
		}
		if (button3Year.isChecked()) {
			numberYears = 3;
		}
		if (button4Year.isChecked()) {
			numberYears = 4;
		}
		if (button5Year.isChecked()) {
			numberYears = 5;
		}
		Intent intent = new Intent();
		intent.putExtra("NumberYears", numberYears);
		// The measurement type is sent by getValue(), not by ordinal.
		intent.putExtra("MeasurementType", measurementType.getValue());
		intent.putExtra("Profile", profile.getId());
		setResultCodeWithIntent(ActivityResultCode.Ok_Pressed, intent);
		finish();
	}
}
