/*
 * Base class for the app's activities. On creation it applies the theme and language, hides the
 * action bar and registers with ActivityStack, and on destroy it unregisters. Result and request
 * codes are passed as enum ordinals. onActivityResult hands a FinishAll result back up as this
 * activity's own result, so a whole chain of activities closes one after another. Subclasses
 * override isDialog, isStartScreen and getThemeMode to steer the style that ThemeManager picks.
 */
package fensano.library.utilities;

import android.content.Intent;
import android.os.Bundle;

import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.activities.LanguageManager;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.icons.ThemeManager;
import fensano.library.utilities.icons.ThemeMode;

public class BaseActivity extends android.support.v7.app.AppCompatActivity
{
	protected void setResultCode(ActivityResultCode resultCode)
	{
		// Result codes are enum ordinals, so reordering ActivityResultCode changes the integers
		// compared in onActivityResult.
		super.setResult(resultCode.ordinal()); 
	}
	
	protected void setResultCodeWithIntent(ActivityResultCode resultCode, Intent intent)
	{
		super.setResult(resultCode.ordinal(), intent); 
	}
	
	public void startActivityForRequest(Intent intent, ActivityRequestCode requestCode)
	{
		this.startActivityForResult(intent, requestCode.ordinal());
	}
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		// The theme is set before super.onCreate so it is in place when the window is set up.
		// applyTheme may also call requestWindowFeature, which has to come before any content is
		// added.
		ThemeManager.getInstance().applyTheme(this);
		super.onCreate(bundle);
		AppLogger.logMessage("create activity: " + this);
		LanguageManager.applyLanguage(getResources());
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}
		// Registration comes last. The matching removal in onDestroy is what
		// finishAllAndShowDayView waits for.
		ActivityStack.getInstance().addActivity(this);
	}

    
    @Override
    protected void onDestroy()
    {
		ActivityStack.getInstance().removeActivity(this);
		AppLogger.logMessage("destroy activity: " + this);
    	super.onDestroy();
    }
    
    /**
     * The override does not call super, so nothing is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// instance state is intentionally not saved
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A FinishAll result becomes this activity's own result before it finishes, so its caller
		// also receives FinishAll and closes in turn. A Finish result, or a request made with the
		// Finish code, closes only this activity.
		if (resultCode == ActivityResultCode.FinishAll.ordinal())
		{
			this.setResultCode(ActivityResultCode.FinishAll);
			finish();
		}
		else if (resultCode == ActivityResultCode.Finish.ordinal() ||
				requestCode == ActivityRequestCode.Finish.ordinal())
		{
			finish();
		}
	}
	
	/**
	 * If true, the activity uses a dialog theme without a title bar.
	 */
	public boolean isDialog()
	{
		return false;
	}
	
	public boolean isStartScreen()
	{
		return false;
	}

	public ThemeMode getThemeMode()
	{
		return ThemeMode.Auto;
	}
}
