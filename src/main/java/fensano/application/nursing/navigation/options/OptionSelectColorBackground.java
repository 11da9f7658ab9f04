/*
 * Hosts a ColorSchemeOptions editor for either the day or the night theme. The mode arrives as an
 * ordinal in the Mode extra, defaulting to Day, and sets both the editor's mode and the page
 * title. Every activity result is passed on to the editor after the base class has handled it.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.library.utilities.BaseActivity;

public class OptionSelectColorBackground extends OptionsActivityBase {
	public static void launch(BaseActivity activity, ThemeMode mode, ActivityRequestCode requestCode) {
		Intent intent = new Intent(activity, OptionSelectColorBackground.class);
		intent.putExtra("Mode", mode.ordinal());
		activity.startActivityForRequest(intent, requestCode);
	}

	private ColorSchemeOptions themeEditor = null;

	@Override
	protected void setupLayout(FrameLayout parent, TextView headline) {
		ThemeMode mode = ThemeMode.fromOrdinal(getIntent().getIntExtra("Mode", ThemeMode.Day.ordinal()));
		themeEditor = new ColorSchemeOptions(this, mode);
		addInflatedView(parent, headline, R.layout.page_option_select_color, mode == ThemeMode.Day ? R.string.label_options_theme_day_setting : R.string.label_options_theme_night_setting);
		// Called after addInflatedView, so the page layout already exists when the editor
		// refreshes.
		themeEditor.refresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		themeEditor.onActivityResult(requestCode, resultCode, data);
	}
}
