/*
 * Builds the general options page as a list of boolean setting rows plus a language row. Each
 * addCheckBoxItem call ties one Settings2 key to a labeled checkbox in PanelLayout, passing true
 * or false per key as its third argument. The language row shows the current language name, and
 * tapping it opens ChangeLanguageActivity.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.LanguageManager;
import fensano.library.utilities.BaseActivity;

public class OptionGeneralActivity extends OptionsActivityBase {
	public static void launch(BaseActivity activity) {
		Intent intent = new Intent(activity, OptionGeneralActivity.class);
		activity.startActivityForRequest(intent, ActivityRequestCode.Undefined);
	}

	@Override
	protected void setupLayout(FrameLayout parent, TextView headline) {
		addInflatedView(parent, headline, R.layout.settings_panel_general, R.string.label_options_general);
		LinearLayout parentLayout = (LinearLayout) parent.findViewById(R.id.PanelLayout);

		// Rows appear in call order. The first four keys are Settings2 constants and the rest are
		// literal strings, which must be spelled exactly as they are stored.
		addCheckBoxItem(parentLayout, Settings2.KeyShowOnlyCurrentDay, true, R.string.label_options_currentDayOnly);
		addCheckBoxItem(parentLayout, Settings2.KeyStartTimeAtEnd, true, R.string.label_options_calculationStart_nursing);
		addCheckBoxItem(parentLayout, Settings2.KeyStartTimeAtEndPumping, true, R.string.label_options_calculationStart_pumping);
		addCheckBoxItem(parentLayout, Settings2.KeyFeedingDefaultEntry, true, R.string.label_options_default_feeding_entry);
		addCheckBoxItem(parentLayout, "UseGoogleAnalytics", true, R.string.label_options_useGoogleAnalytics);
		addCheckBoxItem(parentLayout, "AllView", false, R.string.label_options_allView);
		addCheckBoxItem(parentLayout, "StopSleepingIfNursing", false, R.string.label_options_stopSleepingIfNursing);
		addCheckBoxItem(parentLayout, "StopNursingIfSleeping", false, R.string.label_options_stopNursingIfSleeping);


		TextView language = (TextView) parent.findViewById(R.id.LanguageView);
		// The name is read only here during setup.
		language.setText(LanguageManager.getInstance(Settings2.getInstance()).getCurrentLanguageName());
		// One listener is shared by the language text and the ExpandIcon, so tapping either opens
		// the language picker.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ChangeLanguageActivity.start(OptionGeneralActivity.this, ActivityRequestCode.Undefined);
			}
		};
		language.setOnClickListener(clickListener);
		parent.findViewById(R.id.ExpandIcon).setOnClickListener(clickListener);
	}

}
