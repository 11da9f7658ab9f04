/*
 * Decides whether the app uses its dark theme and picks the style resource each activity gets. The
 * dark flag is computed lazily from the "Theme" setting: the system value gives light, the dark
 * value gives dark, and any other value follows the ambient light flag. It is then cached until
 * updateLayout forces a recomputation; if the flag flipped, all activities are finished and the
 * day view is reopened, so that activities are recreated under the new style. It also supplies the
 * day or night button and icon styles and builds small icon buttons.
 */
package fensano.library.utilities.icons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.ActivityStack;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;

public class ThemeManager implements Refreshable
{
	private static ThemeManager instance = null;
	private boolean ambientDark = false;
	private boolean dark = false;

	private boolean themeLoaded = false;

	private ThemeManager()
	{
	}

	public static ThemeManager getInstance()
	{
		if (instance == null)
		{
			instance = new ThemeManager();
			// Registers with Settings2 only when the instance is first created, so that Settings2
			// can call updateLayout.
			Settings2.getInstance().addListener(instance);
		}
		return instance;
	}

	public boolean refreshTheme(boolean forceReload)
	{
		boolean changed = false;
		// The flag is recomputed only the first time or when forced; otherwise the cached value
		// stands.
		if (!themeLoaded || forceReload)
		{
			themeLoaded = true;
			boolean oldDark = dark;
			int themeValue = Settings2.getInstance().getInt("Theme");
			if (themeValue == Settings2.ThemeSystem)
			{
				dark = false;
			}
			else if (themeValue == Settings2.ThemeDark)
			{
				dark = true;
			}
			else
			{
				// ambientDark is read only here, so a change in light level takes effect at the
				// next forced refresh, not at once.
				dark = ambientDark;
			}
			// True only when the flag flips, for example from light to dark after the setting
			// changed.
			changed = oldDark != dark;
		}
		return changed;
	}

	public View inflateLayout(int layoutId, ViewGroup root, boolean attachToRoot)
	{
		LayoutInflater inflater = (LayoutInflater) root.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layoutId, root, attachToRoot);
	}

	public boolean isDark()
	{
		refreshTheme(false);
		return dark;
	}

	public void setAmbientDark(boolean dark)
	{
		this.ambientDark = dark;
	}

	/**
	 * Uses the dark theme when the ambient light level is low.
	 */
	public static void onLightLevelChanged(float lux)
	{
		// Below 5 lux the ambient flag is dark; 5 lux or more is light.
		if (lux < 5)
		{
			getInstance().setAmbientDark(true);
		}
		else
		{
			getInstance().setAmbientDark(false);
		}
	}

	public static void addIconButton(LinearLayout parent, int buttonIconId, View.OnClickListener listener)
	{
		ImageView view = (ImageView) ThemeManager.getInstance().inflateLayout(R.layout.part_icon, parent, false);

		ButtonBackgrounds.setIconButtonBackground(view, buttonIconId, false, 32);
		view.setOnClickListener(listener);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewUtils.dpToPx(32.0),
				ViewUtils.dpToPx(32.0));
		params.rightMargin = ViewUtils.dpToPx(5.0);
		params.leftMargin = ViewUtils.dpToPx(5.0);

		parent.addView(view, params);
	}

	public int getButtonStyle()
	{
		// Unlike isDark, this does not call refreshTheme and reads the last computed flag.
		return dark ? Settings2.getInstance().getInt("ButtonStyle_Night") : Settings2.getInstance().getInt(
				"ButtonStyle_Day");
	}

	public int getIconStyle()
	{
		return dark ? Settings2.getInstance().getInt("IconStyle_Night") : Settings2.getInstance().getInt(
				"IconStyle_Day");
	}

	public void applyTheme(BaseActivity activity)
	{
		activity.setTheme(getThemeResId(activity));

		if (activity.isDialog())
		{
			activity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		}
	}

	private int getThemeResId(BaseActivity baseActivity)
	{
		int themeId = 0;
		// The start screen always gets its own style, whatever the dark flag or the activity's
		// theme mode.
		if (baseActivity.isStartScreen())
		{
			themeId = R.style.MyApplicationStart;
		}
		else
		{
			boolean dark = this.dark;
			ThemeMode themeMode = baseActivity.getThemeMode();
			// Day and Night override the global flag; any other mode keeps it.
			if (themeMode == ThemeMode.Day)
			{
				dark = false;
			}
			else if (themeMode == ThemeMode.Night)
			{
				dark = true;
			}
			boolean isDialog = baseActivity.isDialog();
			if (dark)
			{
				themeId = isDialog ? R.style.Dialog_Dark : R.style.MyApplication_Dark;
			}
			else
			{
				themeId = isDialog ? R.style.Dialog_Light : R.style.MyApplication;
			}
		}
		return themeId;
	}

	@Override
	public void updateLayout()
	{
		// Clearing themeLoaded and forcing a reload recomputes the flag. The result is true only
		// when the new value differs from the previous one.
		themeLoaded = false;
		if (refreshTheme(true))
		{
			ActivityStack.finishAllAndShowDayView();
		}
	}
}
