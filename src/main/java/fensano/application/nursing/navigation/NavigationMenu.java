/*
 * Builds and drives the app's left-hand navigation drawer. populateMenu clears the menu body and
 * header, then rebuilds them: action rows (import, export, night mode, options, shop, help,
 * about), one row per stored profile, a create-profile row, and a header showing the active
 * profile's name, birth date, ages and picture. Tapping the name swaps the visible rows between
 * the action rows and the profile rows, tracked by nameExpanded. refresh simply repeats
 * populateMenu, and openMenu refreshes the night-mode badge before sliding the drawer open.
 */
package fensano.application.nursing.navigation;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ButtonBaseActivity;
import fensano.application.nursing.activities.HelpActivity;
import fensano.application.nursing.billing.Feature;
import fensano.application.nursing.billing.LicenseManager;
import fensano.application.nursing.billing.ShopActivity;
import fensano.application.nursing.billing.UpgradeProfileActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.NightModeSelectionActivity;
import fensano.application.nursing.navigation.options.OptionSelectionActivity;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.wizard.WizardStartActivity;
import fensano.library.utilities.common.AgeInterval;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.PeriodFormatter;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.filedialog.ChooseFile;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NavigationMenu {

    private ButtonBaseActivity activity;
    /**
     * False shows the action rows and true shows the profile rows; populateMenu never resets it,
     * so a refresh keeps whichever mode was showing.
     */
    boolean nameExpanded = false;
    private View importItem;
    private View exportItem;
    private View nightModeItem;
    private View optionsItem;
    private View shopItem;
    private View helpItem;
    private View aboutItem;
    private View createProfileItem;
    /**
     * Rebuilt on every populateMenu: one row per stored profile, with the create-profile row
     * appended last.
     */
    List<View> profileItems = new ArrayList<>();
    private DrawerLayout drawerLayout;

    /**
     * The activity's layout must already contain the DrawerLayout view, because it is looked up
     * only once here and then reused by every item click, openMenu and closeDrawerIfOpen.
     */
    public NavigationMenu(ButtonBaseActivity activity) {
        this.activity = activity;
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.DrawerLayout);
    }

    public void populateMenu() {
        activity.findViewById(R.id.MenubarLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swallows clicks on the menu bar.
                return;
            }
        });
        LinearLayout menuLayout = (LinearLayout) activity.findViewById(R.id.MenuBodyLayout);

        // Clearing first lets populateMenu run again through refresh and replace the rows instead
        // of appending a second copy.
        menuLayout.removeAllViews();
        importItem = addIconItem(menuLayout, R.attr.icon_action_import, R.string.label_import, new View.OnClickListener() {
            public void onClick(View view) {
                AppLogger.reportErrorAndStore("dialog", "import");
                drawerLayout.closeDrawer(Gravity.LEFT);
                // The file chooser opens only when this check returns true; when it returns false
                // nothing opens here, and the PermissionImport request code is handed over with
                // the permission.
                if (SyncHelper.checkAndRequestPermissions(activity, ActivityRequestCode.PermissionImport, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ChooseFile.start(activity, ChooseFile.ChooseFileMode.Load, "csv");
                }
            }
        });
        exportItem = addIconItem(menuLayout, R.attr.icon_action_export, R.string.label_export, new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Same permission gate as import, but under its own PermissionExport request code,
                // so the two results can be told apart.
                if (SyncHelper.checkAndRequestPermissions(activity, ActivityRequestCode.PermissionExport, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ExportSelectionActivity.start(activity, ActivityRequestCode.SelectExportType);
                }
            }
        });
        // This row uses the notification layout because updateThemeLabel writes the current theme
        // into its NotificationView; the other rows have no such view.
        nightModeItem = addNotificationItem(menuLayout, R.attr.icon_action_theme, R.string.label_night_mode, new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                NightModeSelectionActivity.start(activity);
            }
        });
        optionsItem = addIconItem(menuLayout, R.attr.icon_action_options, R.string.label_options, new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                OptionSelectionActivity.launch(activity);
            }
        });

        shopItem = addIconItem(menuLayout, R.attr.icon_action_shop, R.string.label_shop, new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                ShopActivity.start(activity);
            }
        });
        helpItem = addIconItem(menuLayout, R.attr.icon_action_email, R.string.label_help_and_feedback, new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                HelpActivity.launch(activity);
            }
        });
        aboutItem = addIconItem(menuLayout, R.attr.icon_action_about, R.string.label_about, new View.OnClickListener() {
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent startIntent = new Intent(activity, AboutActivity.class);
                activity.startActivity(startIntent);
            }
        });

        // Profiles appear in the order getAllProfiles returns them. The create-profile item is added
        // to profileItems as well, so it is shown and hidden together with the profiles.
        profileItems.clear();
        // Each stored profile gets a row that switches to that profile or opens its editor.
        for (final EntryRecord entryRecord : DatabaseRegistry.getInstance().getSqlDatabase().getAllProfiles()) {
            profileItems.add(addProfileItem(menuLayout, entryRecord.getLabel(), entryRecord.getId()));
        }
        profileItems.add(addCreateProfileItem(menuLayout));

        FrameLayout menuHeaderLayout = (FrameLayout) activity.findViewById(R.id.MenuHeaderLayout);
        // The header is inflated anew on each call and replaces the previous one, so values from
        // an earlier profile do not carry over.
        menuHeaderLayout.removeAllViews();
        View headerView = ThemeManager.getInstance().inflateLayout(R.layout.menu_header, menuHeaderLayout, false);
        headerView.setBackgroundColor(ThemeColors.getInstance().getAccentTextColor());
        menuHeaderLayout.addView(headerView);

        // The active profile can be null, so the name, birth date and picture sections each check
        // for it separately.
        final EntryRecord activeProfile = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(Navigator.getInstance().getActiveProfileId());
        if (activeProfile != null && activeProfile.getLabel() != null) {
            TextView nameView = ((TextView) activity.findViewById(R.id.NameView));
            // A label that exists but is empty shows the set-name prompt instead of a blank
            // header.
            if (activeProfile.getLabel().isEmpty()) {
                nameView.setText(R.string.label_set_name);
            } else {
                nameView.setText(activeProfile.getLabel());
            }
            activity.findViewById(R.id.NameLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleNameExpanded();
                }
            });
        }
        if (activeProfile != null && activeProfile.getBirthDate() != null) {
            TextView birthdayView = ((TextView) activity.findViewById(R.id.BirthdayView));
            birthdayView.setText(DateHelper.getInstance().formatDate(activeProfile.getBirthDate()));

            PeriodFormatter periodFormatter = new PeriodFormatter();
            // The age runs from the birth date to the current moment and is then formatted in
            // days, weeks and months.
            AgeInterval age = periodFormatter.calculatePeriod(activeProfile.getBirthDate(), new Date());

            String age1 = periodFormatter.formatDays(age, false);
            String age2 = periodFormatter.formatWeeks(age, false);
            String age3 = periodFormatter.formatMonths(age, false);
            // The months text is compared before the weeks text is cleared, so equal strings
            // collapse onto the shortest unit: if all three read the same, age3 is cleared first
            // because age2 equals it, then age2 is cleared because age1 equals it, and only age1
            // stays. Clearing age2 first would leave age3 compared against "" and kept.
            if (age2.equals(age3)) {
                age3 = "";
            }
            if (age1.equals(age2)) {
                age2 = "";
            }
            ((TextView) activity.findViewById(R.id.Age1)).setText(age1);
            ((TextView) activity.findViewById(R.id.Age2)).setText(age2);
            ((TextView) activity.findViewById(R.id.Age3)).setText(age3);
        }
        if (activeProfile != null) {
            // With no stored picture the image view is hidden rather than left with an empty or
            // stale image.
            Bitmap bitmap = DatabaseRegistry.getInstance().getSqlDatabase().getBitmap(activeProfile.getId());
            ImageView imageView = (ImageView) activity.findViewById(R.id.Menu_ProfileImage);
            if (bitmap == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        // Applies the saved nameExpanded state to the new rows; without this call every freshly
        // added row would stay visible.
        updateExpansionViews();

        updateThemeLabel();
    }

    /**
     * The theme setting maps to a badge label: ThemeSystem shows the day label, ThemeDark the
     * night label, and any other value the auto label. It needs populateMenu to have run first,
     * because nightModeItem is only set there.
     */
    public void updateThemeLabel() {
        int currentTheme = Settings2.getInstance().getInt("Theme");
        int currentText = (currentTheme == Settings2.ThemeSystem)
                ? R.string.label_day
                : ((currentTheme == Settings2.ThemeDark) ? R.string.label_night_mode_night : R.string.label_night_mode_auto);
        TextView textView = (TextView) nightModeItem.findViewById(R.id.NotificationView);
        ButtonBackgrounds.setButtonBackgroundWithText(textView, ThemeColors.getInstance().getSecondaryColor(), currentText);
    }

    /**
     * The create-profile row is text-only and is tracked through profileItems, so it appears only
     * in the profile view.
     */
    private View addCreateProfileItem(LinearLayout menuLayout) {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.menu_text_item, menuLayout, false);
        TextView textView = view.findViewById(R.id.TextView);
        textView.setText(R.string.label_create_new_profile);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the Profile feature licensed, the tap opens the upgrade screen instead
                // of the new-profile wizard.
                if (LicenseManager.getInstance().isFeatureAvailable(Feature.Profile)) {
                    WizardStartActivity.startNewProfile(activity, ActivityRequestCode.Undefined);
                } else {
                    UpgradeProfileActivity.start(activity);
                }
            }
        });
        menuLayout.addView(view);
        return view;
    }

    /**
     * A null or empty label shows the set-name prompt.
     */
    private View addProfileItem(LinearLayout menuLayout, String itemLabel, final long profileId) {
        View view = ThemeManager.getInstance().inflateLayout(R.layout.menubar_text_edit_item, menuLayout, false);
        TextView textView = (TextView) view.findViewById(R.id.TextView);
        if (itemLabel == null || itemLabel.isEmpty()) {
            textView.setText(R.string.label_set_name);
        } else {
            textView.setText(itemLabel);
        }
        // Only the label text switches the active profile; the edit button beside it has its own
        // listener that opens the profile editor.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Navigator.getInstance().setActiveProfile(profileId);
            }
        });
        View button = view.findViewById(R.id.EditButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is closed before the editor opens, so it is not still open when the
                // user comes back.
                drawerLayout.closeDrawer(Gravity.LEFT);
                EditProfileActivity.start(activity, profileId);
            }
        });
        ButtonBackgrounds.setIconButtonBackground(button, R.attr.icon_action_edit, true);
        menuLayout.addView(view);
        return view;
    }

    /**
     * Inflates an icon-and-text row, sets it up, attaches it to rootView and returns it so the
     * caller can show or hide it later.
     */
    private View addIconItem(ViewGroup rootView, int iconResource, int textResource, View.OnClickListener listener) {
        View itemView = ThemeManager.getInstance().inflateLayout(R.layout.menubar_icon_text_item, rootView, false);
        ImageView iconView = itemView.findViewById(R.id.IconView);
        ButtonBackgrounds.setImageButtonBackground(iconView, iconResource);
        TextView textView = itemView.findViewById(R.id.TextView);
        textView.setText(textResource);
        itemView.setOnClickListener(listener);
        rootView.addView(itemView);
        return itemView;
    }

    /**
     * Same as addIconItem, but uses the layout that also contains the NotificationView badge.
     */
    private View addNotificationItem(ViewGroup rootView, int iconResource, int textResource, View.OnClickListener listener) {
        View itemView = ThemeManager.getInstance().inflateLayout(R.layout.menubar_icon_text_notification_item, rootView, false);

        ImageView iconView = itemView.findViewById(R.id.IconView);
        ButtonBackgrounds.setImageButtonBackground(iconView, iconResource);

        TextView textView = itemView.findViewById(R.id.TextView);
        textView.setText(textResource);

        itemView.setOnClickListener(listener);
        rootView.addView(itemView);
        return itemView;
    }

    public void openMenu() {
        // Refreshing the badge first makes a theme change made while the drawer was closed show up
        // as soon as it opens.
        updateThemeLabel();
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    public boolean closeDrawerIfOpen() {
        // Returns whether the drawer was open; it is closed only in that case.
        boolean isOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
        if (isOpen) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        return isOpen;
    }

    public void refresh() {
        populateMenu();
    }

    private void toggleNameExpanded() {
        nameExpanded = !nameExpanded;
        updateExpansionViews();
    }

    /**
     * In expanded mode the action rows and expand button are hidden while the collapse button and
     * profile rows are shown; collapsed mode does the reverse.
     */
    private void updateExpansionViews() {
        View expandView = activity.findViewById(R.id.Button_Expand_Name);
        View collapseView = activity.findViewById(R.id.Button_Collapse_Name);
        if (nameExpanded) {
            ViewUtils.hideViews(importItem, exportItem, nightModeItem, optionsItem, shopItem, helpItem, aboutItem, createProfileItem, expandView);
            ViewUtils.showViews(collapseView);
            ViewUtils.hideViews(expandView);
            ViewUtils.showViews(profileItems);
        } else {
            ViewUtils.showViews(importItem, exportItem, nightModeItem, optionsItem, shopItem, helpItem, aboutItem, createProfileItem);
            ViewUtils.hideViews(collapseView);
            ViewUtils.showViews(expandView);
            ViewUtils.hideViews(profileItems);
        }
    }
}
