/*
 * Routes between the three theme pages and shows no content of its own. On setup it opens the day
 * page at once. Each page's tab sets a result code and finishes, which returns here and opens the
 * page for that code. setupMenu builds the tab bar that all three pages call. A result code other
 * than the three tab codes closes this router.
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
import fensano.application.nursing.model.Entry;
import fensano.library.utilities.BaseActivity;

public class OptionStyleStart extends OptionsActivityBase {
    /**
     * Uses the Undefined request code, the only one onActivityResult dispatches on.
     */
    public  static void start(BaseActivity oldActivity) {
        Intent i = new Intent(oldActivity, OptionStyleStart.class);
        oldActivity.startActivityForRequest(i, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout frame, TextView emptyView) {
        // Opens the day page on entry by feeding the day code through the same dispatch that
        // handles results.
        dispatchMode(ActivityResultCode.StartDayMode.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for the Undefined request, the code each theme page is started with, are
        // dispatched.
        if (requestCode == ActivityRequestCode.Undefined.ordinal()) {
            dispatchMode(resultCode);
        }
    }

    private void dispatchMode(int resultCode){
        // Turns off the transition animation for the switch between pages.
        overridePendingTransition(0, 0);
        if (resultCode == ActivityResultCode.StartDayMode.ordinal()) {
            OptionStyleDay.start(OptionStyleStart.this);
        }
        else if (resultCode == ActivityResultCode.StartNightMode.ordinal()) {
            OptionStyleNight.start(OptionStyleStart.this);
        }
        else if (resultCode == ActivityResultCode.StartButton.ordinal()) {
            OptionStyleButtons.start(OptionStyleStart.this);
        }
        else {
            // Any other result code ends the router.
            finish();
        }
    }

    /**
     * Builds three tabs in the order day, night, buttons, and passes each flag to styleTab for its
     * tab; each caller passes true only for its own page. A tab press sets its result code and
     * finishes the calling page, so the router opens the chosen page. The tab layout is cleared
     * first, so repeated calls do not duplicate tabs.
     */
    public static void setupMenu(final NursingSubActivity page, final boolean showDay, final boolean showNight, final boolean showButtons){
        page.findViewById(R.id.ViewLayout).setVisibility(View.VISIBLE);
        page.findViewById(R.id.ViewButtonsLayout);
        page.findViewById(R.id.MenuLayout);

        LinearLayout tabLayout = (LinearLayout) page.findViewById(R.id.ViewButtonsLayout);
        tabLayout.removeAllViews();
        View dayView = page.addTab(tabLayout, page.getString(R.string.label_options_theme_day_setting), (Entry) null);
        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.setResult(ActivityResultCode.StartDayMode.ordinal());
                page.finish();
            }
        });
        page.styleTab(dayView, showDay);

        View nightView = page.addTab(tabLayout, page.getString(R.string.label_options_theme_night_setting), (Entry) null);
        nightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.setResult(ActivityResultCode.StartNightMode.ordinal());
                page.finish();
            }
        });
        page.styleTab(nightView, showNight);

        View buttonsView = page.addTab(tabLayout, page.getString(R.string.label_options_theme_button_style), (Entry) null);
        buttonsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.setResult(ActivityResultCode.StartButton.ordinal());
                page.finish();
            }
        });
        page.styleTab(buttonsView, showButtons);
    }
}
