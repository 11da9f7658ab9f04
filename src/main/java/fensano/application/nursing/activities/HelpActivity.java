/*
 * Builds a help-and-feedback menu page. setupLayout inflates a menu panel into the scroll area
 * supplied by the parent class and adds clickable entries to its MenuLayout. Three entries are
 * always present: open the support page, open the Play testing page, and send an app invitation
 * built with the AppInvite builder. Two translation entries are added only when LanguageManager
 * supports the device's default language. Every link-opening entry catches
 * ActivityNotFoundException, so a tap with no handling app does nothing instead of crashing.
 */
package fensano.application.nursing.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;

import java.util.Locale;

public class HelpActivity extends NursingSubActivity {
    public static void launch(BaseActivity context) {
        final Intent intent = new Intent(context, HelpActivity.class);
        // Started through the base class's request path with the Undefined request code.
        context.startActivityForRequest(intent, ActivityRequestCode.Undefined);
    }

    @Override
    protected void setupLayout(FrameLayout scrollLayout, TextView navigationSpan) {
        // Inflates menu_panel into scrollLayout and passes the help title string together with the
        // navigation span.
        final View contentView = addInflatedView(scrollLayout,
                navigationSpan,
                R.layout.menu_panel,
                R.string.label_help_and_feedback);
        // All entries below are added to this layout, in the order of the addMenuItem calls.
        final LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.MenuLayout);

        addMenuItem(layout, R.string.label_help_and_feedback, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // a view intent for the URI, which is why the call sits in a try block.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://app.example/#support"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app available to open the link
                }
            }
        });
        addMenuItem(layout, R.string.label_join_as_beta_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/apps/testing/fensano.application.nursing"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app available to open the link
                }
            }
        });
        addMenuItem(layout, R.string.label_recommend_app, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invitation uses the app name both as its title and as its message, and the
                // analytics tracking id is read through the application context.
                Intent recommendIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.app_name))
                        .setMessage(getString(R.string.app_name))
                        .setGoogleAnalyticsTrackingId(MyApplication.getAppContext().getString(R.string.ga_trackingId))
                        .build();
                // Routed through the base class's request method with the Undefined code, like the
                // launch of this page.
                startActivityForRequest(recommendIntent, ActivityRequestCode.Undefined);
            }
        });

        // This one language code is reused for the support check, the URL lookup and the name
        // lookup, so all three refer to the same language.
        final String language= Locale.getDefault().getLanguage().toLowerCase();
        // Both translation entries appear only when LanguageManager holds a translation link for
        // this language.
        if(LanguageManager.getInstance(Settings2.getInstance()).isSupportedLanguage(language)) {
            addMenuItem(layout, R.string.label_translate_short, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The translation URL is looked up again when the entry is tapped rather
                        // than stored when the menu is built.
                        intent.setData(Uri.parse(LanguageManager.getInstance(Settings2.getInstance()).getTranslationUrl(language)));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app available to open the link
                    }
                }
            });
            addMenuItem(layout, R.string.label_translate_short_mail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LanguageManager languageManager= LanguageManager.getInstance(Settings2.getInstance());
                    final String languageName= languageManager.getLanguageName(language);
                    // The {Language} placeholder is replaced by the language's display name from
                    // the manager, for example "German", and the translation URL is appended after
                    // a blank line.
                    String message= getString(R.string.label_translate).replace("{Language}", languageName);
                    message+= "\n\n" + languageManager.getTranslationUrl(language);

                    final Intent htmlIntent = new Intent(Intent.ACTION_SEND);
                    // A send intent typed text/html is wrapped in a chooser titled with the app
                    // name, so the user picks which app sends it; the subject reuses the short
                    // translate label.
                    htmlIntent.setType("text/html");
                    htmlIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.label_translate_short));
                    htmlIntent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(htmlIntent, getText(R.string.app_name)));
                }
            });
        }
    }
}
