/*
 * Builds the chrome around a main page and keeps it in step with app state. setUpViews inflates
 * page_button_base into the activity's main layout, nests the page layout given to the constructor
 * inside it, creates the view tabs, the session add-on items and the left menu. startListening
 * then registers with the selection manager, settings, Navigator and the database, and pushes the
 * current state through the same callbacks. setUpViews must run first: those callbacks dereference
 * the tab views, the add-on icon fields and leftMenu. Views colored from the theme are remembered
 * in three sets, so refreshColors can recolor them later without rebuilding anything.
 */
package fensano.application.nursing.navigation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.ViewListener;
import fensano.application.nursing.ViewType;
import fensano.application.nursing.actions.ChangeListener;
import fensano.application.nursing.actions.SelectionManager;
import fensano.application.nursing.activities.ButtonBaseActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Refreshable;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;
import fensano.library.utilities.common.PeriodFormatter;
import fensano.library.utilities.common.ViewUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles the layout for the main pages with tab view and session switch buttons.
 */
public class NavigationController implements SessionListener, ChangeListener, ViewListener,
        EntryListener, Refreshable {

    /**
     * Used for every view lookup and resource access; all lookups go through the activity, so they
     * only find views after setUpViews has attached them to its hierarchy.
     */
    private final ButtonBaseActivity activity;
    /**
     * The page's own layout; setUpViews inflates it into MenuAndContentLayout and gives it the id
     * Base_MainLayout.
     */
    private final int layoutId;
    /**
     * Null until setUpViews; closeMenuIfOpen and a profile update both dereference it.
     */
    private NavigationMenu leftMenu;

    /**
     * Shared selection state; a non-empty selection replaces the menu bar with the selection bar
     * in updateSelectionBar.
     */
    private SelectionManager selectionManager = SelectionManager.getInstance();

    // Widgets at the top, that need to be updated, regarding the current view.
    private View nursingIcon = null;

    /**
     * Like the other add-on item fields, replaced on every rebuildAddOnIcons call; an ImageView in
     * button mode, a text row otherwise.
     */
    private View pumpingIcon = null;

    private View sleepingIcon = null;

    private View eventIcon = null;

    private View measurementIcon = null;

    private View allIcon = null;

    /**
     * Like the other tab fields, created once in setUpViews and only shown, hidden or restyled
     * afterwards.
     */
    private View dayViewTab = null;

    private View graphViewTab = null;

    private View dayGraphViewTab = null;

    private View overviewTab = null;

    private View measurementListTab = null;

    private View weightTab = null;

    private View heightTab = null;

    private View headTab = null;

    /**
     * Chooses between icon buttons and text rows for the session items; read from the "UseButtons"
     * setting in updateLayout, so it is false during setUpViews when updateLayout has not yet run.
     */
    private boolean useButtons = false;

    /**
     * Views given the plain accent color as background; refreshColors repaints them.
     */
    private Set<View> tintedViews = new HashSet<View>();

    /**
     * Views given the secondary color as background.
     */
    private Set<View> buttonViews = new HashSet<View>();


    /**
     * Views given a button-style accent background through ButtonBackgrounds; a set, so repeated
     * profile updates adding the same views keep one entry each.
     */
    private Set<View> iconViews = new HashSet<View>();

    /**
     * Create a base view with tabs and session buttons.
     * @param activity
     * @param layoutId
     */
    public NavigationController(ButtonBaseActivity activity, int layoutId) {
        // Only stores its arguments; no views exist until setUpViews is called.
        this.activity = activity;
        this.layoutId = layoutId;
    }

    /**
     * Start listening on session and view changes.
     */
    public void startListening() {
        // Each of these five registrations is undone one for one in stopListening.
        selectionManager.addChangeListener(this);
        Settings2.getInstance().addListener(this);
        Navigator.getInstance().addSessionListener(this);
        Navigator.getInstance().addViewListener(this);
        DatabaseRegistry.getInstance().getSqlDatabase().addObserver(this);

        // The current state is pushed right after registering. onSessionChanged(Change) calls
        // leftMenu.refresh(), so setUpViews must come before this.
        onViewChanged(Navigator.getInstance().getViewType());
        // Sets the add-on label or icon highlight and which group of tabs is visible for the
        // current session.
        onSessionChanged(Navigator.getInstance().getSessionType());
        // Loads the active profile's picture or short label and age into the top bar.
        onSessionChanged(Change.ProfileUpdated);
        // Brings the bar in line with any selection that already exists.
        updateSelectionBar();
        // Reads the button setting and rebuilds the session items to match it.
        updateLayout();
        // Applies the current theme colors to every tracked view.
        refreshColors();
    }

    /**
     * Stop listening on session and view changes.
     */
    public void stopListening() {
        // Removes this controller from the same five sources registered in startListening.
        selectionManager.removeChangeListener(this);
        Settings2.getInstance().removeListener(this);
        Navigator.getInstance().removeSessionListener(this);
        Navigator.getInstance().removeViewListener(this);
        DatabaseRegistry.getInstance().getSqlDatabase().removeObserver(this);
    }

    /**
     * Create the layout at the top.
     */
    public void setUpViews() {
        // The inflated view is appended to Layout_Linear_Main, so every later
        // activity.findViewById in this class can find its children.
        View bottomLayout = inflateIntoMain(R.layout.page_button_base);
        View layout = bottomLayout.findViewById(R.id.MenuLayout);
        layout.setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        // The same MenuLayout view that was just colored, stored so refreshColors can repaint it.
        tintedViews.add(bottomLayout.findViewById(R.id.MenuLayout));

        bottomLayout.findViewById(R.id.ViewLayout).setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        tintedViews.add(bottomLayout.findViewById(R.id.ViewLayout));

        // The tab strip uses the secondary color, not the accent, and is tracked in its own set
        // for that reason.
        bottomLayout.findViewById(R.id.ViewButtonsLayout).setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        buttonViews.add(bottomLayout.findViewById(R.id.ViewButtonsLayout));

        LinearLayout main = (LinearLayout) bottomLayout.findViewById(R.id.MenuAndContentLayout);
        // Inflated without attaching, then added explicitly to the menu-and-content container
        // below.
        View view = ThemeManager.getInstance().inflateLayout(layoutId, main, false);
        view.setId(R.id.Base_MainLayout);
        main.addView(view);

        // Found through the activity, which resolves to the ViewButtonsLayout inside the layout
        // attached above.
        LinearLayout tabLayout = (LinearLayout) activity.findViewById(R.id.ViewButtonsLayout);
        // Each tab is appended in turn, so the call order here is the left-to-right order of the
        // tabs.
        dayViewTab = createViewTab(tabLayout, ViewType.DayView, R.string.label_view_day);
        graphViewTab = createViewTab(tabLayout, ViewType.GraphView, R.string.label_view_graph);
        dayGraphViewTab = createViewTab(tabLayout, ViewType.DayGraphView,
                R.string.label_view_daygraph);
        overviewTab = createViewTab(tabLayout, ViewType.Overview, R.string.label_view_overview);

        // The four measurement tabs share the strip with the four session tabs; onSessionChanged
        // shows one group and hides the other.
        measurementListTab = createViewTab(tabLayout, ViewType.Measurement_List,
                R.string.label_view_data);
        weightTab = createViewTab(tabLayout, ViewType.Measurement_Graph_Weight,
                R.string.label_weight);
        heightTab = createViewTab(tabLayout, ViewType.Measurement_Graph_Length,
                R.string.label_height);
        headTab = createViewTab(tabLayout, ViewType.Measurement_Graph_Head,
                R.string.label_head);

        // Highlights the current tab and shows the right tab group straight away, before any
        // listener is registered.
        onViewChanged(Navigator.getInstance().getViewType());
        onSessionChanged(Navigator.getInstance().getSessionType());

        // Text mode only: the label, the expand button and the overlay itself all toggle the
        // overlay of session items.
        if (!useButtons) {
            bindAddOnToggle(R.id.TextView_AddOn);
            bindAddOnToggle(R.id.Button_Expand_AddOns);
            bindAddOnToggle(R.id.OverlayLayout);
        }

        // Builds the session items using the current value of useButtons.
        rebuildAddOnIcons();

        // Created after the tabs and add-on items; the profile callback needs it, so it is only
        // invoked from startListening.
        leftMenu = new NavigationMenu(activity);
        leftMenu.populateMenu();

        View openMenuButton = activity.findViewById(R.id.Button_OpenLeftMenu);
        // Tracked in iconViews so a theme change repaints this button as well.
        ButtonBackgrounds.setButtonColorBackground(openMenuButton, ThemeColors.getInstance().getAccentColor());
        iconViews.add(openMenuButton);

        openMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                leftMenu.openMenu();
            }
        });
    }

    /**
     * Whether the click opens or closes depends only on the OverlayLayout's visibility at click
     * time: GONE opens it, VISIBLE or INVISIBLE closes it.
     */
    private void bindAddOnToggle(int overlayId) {
        activity.findViewById(overlayId).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (activity.findViewById(R.id.OverlayLayout).getVisibility() == View.GONE) {
                    expandAddOns();
                } else {
                    collapseAddOns();
                }
            }
        });
    }

    /**
     * Builds one session item without adding it to the layout; rebuildAddOnIcons decides from the
     * settings whether it is added.
     */
    private View createAddOnItem(ViewGroup layout, final SessionType sessionType,
            int stringId, int iconId) {

        View view = null;

        // In button mode the item is an icon drawn in its active state when its session is the
        // current one; otherwise it is a text row with the session name.
        if (useButtons) {
            SessionType currentSession = Navigator.getInstance().getSessionType();
            view = ThemeManager.getInstance().inflateLayout(R.layout.part_image_view, layout,false);
            ImageView imageView = (ImageView) view;
            ColorIconFactory.setStateIcon(imageView, iconId, currentSession == sessionType, 21);
        } else {
            view = ThemeManager.getInstance().inflateLayout(R.layout.actionbar_session_item, layout, false);
            TextView textView = (TextView) view.findViewById(R.id.TextView);
            textView.setText(stringId);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the current view type and switches only the session, then closes the
                // overlay.
                Navigator.getInstance().start(activity, Navigator.getInstance().getViewType(),
                        sessionType);
                collapseAddOns();
            }
        });

        return view;
    }

    /**
     * The overlay and the two expand/collapse buttons are kept mutually exclusive: collapsing
     * hides the overlay and the collapse button and shows the expand button.
     */
    private void collapseAddOns() {
        View expandButton = activity.findViewById(R.id.Button_Expand_AddOns);
        View collapseButton = activity.findViewById(R.id.Button_Collapse_AddOns);
        activity.findViewById(R.id.OverlayLayout).setVisibility(View.GONE);
        expandButton.setVisibility(View.VISIBLE);
        collapseButton.setVisibility(View.GONE);
    }

    /**
     * The mirror of collapseAddOns: shows the overlay and the collapse button and hides the expand
     * button.
     */
    private void expandAddOns() {
        View expandButton = activity.findViewById(R.id.Button_Expand_AddOns);
        View collapseButton = activity.findViewById(R.id.Button_Collapse_AddOns);
        activity.findViewById(R.id.OverlayLayout).setVisibility(View.VISIBLE);
        expandButton.setVisibility(View.GONE);
        collapseButton.setVisibility(View.VISIBLE);

    }

    /**
     * Both the tab and its text get the accent background and are tracked, so a theme change
     * recolors both.
     */
    private View createViewTab(LinearLayout layout, final ViewType viewType, int stringId) {

        View view = ThemeManager.getInstance().inflateLayout(R.layout.actionbar_view_tab, layout, false);
        view.setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        tintedViews.add(view);
        view.findViewById(R.id.TextView).setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        tintedViews.add(view.findViewById(R.id.TextView));

        layout.addView(view);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeps the current session and switches only the view type.
                Navigator.getInstance().start(activity, viewType,
                        Navigator.getInstance().getSessionType());
            }
        });

        TextView tabText = (TextView) view.findViewById(R.id.TextView);
        // The label is shown in upper case; toUpperCase without arguments uses the device's
        // default locale.
        tabText.setText(activity.getResources().getString(stringId).toUpperCase());
        return view;
    }

    /**
     * Inflates without attaching, appends to Layout_Linear_Main and returns the new view.
     */
    private View inflateIntoMain(int layoutID) {
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.Layout_Linear_Main);
        View view = ThemeManager.getInstance().inflateLayout(layoutID, layout, false);
        layout.addView(view);
        return view;
    }

    @Override
    public void updateLayout() {
        // The add-on items must be rebuilt whenever this flag changes, since button and text modes
        // inflate different item layouts.
        useButtons = Settings2.getInstance().getBoolean("UseButtons");
        rebuildAddOnIcons();
    }

    @Override
    public void onSessionChanged(SessionType sessionType) {
        // Button mode: each of the six icons is redrawn, and only the one matching sessionType is
        // drawn in its active state.
        if (useButtons) {
            ColorIconFactory.setStateIcon((ImageView) nursingIcon, R.drawable.menu_nursing_white,
                    sessionType == SessionType.Nursing, 21);

            ColorIconFactory.setStateIcon((ImageView) pumpingIcon, R.drawable.menu_pumping_white,
                    sessionType == SessionType.Pumping, 21);

            ColorIconFactory.setStateIcon((ImageView) sleepingIcon, R.drawable.menu_sleeping_white,
                    sessionType == SessionType.Sleeping, 21);

            ColorIconFactory.setStateIcon((ImageView) eventIcon, R.drawable.menu_event_white,
                    sessionType == SessionType.Event, 21);

            ColorIconFactory.setStateIcon((ImageView) measurementIcon,
                    R.drawable.menu_measurement_white, sessionType == SessionType.Measurement,
                    21);

            ColorIconFactory.setStateIcon((ImageView) allIcon, R.drawable.menu_all_white,
                    sessionType == SessionType.All, 21);
        } else {
            // Text mode: the overlay label names the current session; a value not listed below
            // leaves the previous text in place.
            TextView overlayText= (TextView) activity.findViewById(R.id.TextView_AddOn);
            if (sessionType == SessionType.Nursing) {
                overlayText.setText(R.string.label_breastfeeding);
            } else if (sessionType == SessionType.Sleeping) {
                overlayText.setText(R.string.label_addon_sleeping);
            } else if (sessionType == SessionType.Pumping) {
                overlayText.setText(R.string.label_pumping);
            } else if (sessionType == SessionType.Event) {
                overlayText.setText(R.string.label_addon_event);
            } else if (sessionType == SessionType.Measurement) {
                overlayText.setText(R.string.label_addon_measurement);
            } else if (sessionType == SessionType.All) {
                overlayText.setText(R.string.label_sum);
            }
        }

        // Of the six session values handled above, only Measurement falls into the else branch;
        // any other value not listed here would also land there.
        if (sessionType == SessionType.Nursing || sessionType == SessionType.Pumping || sessionType == SessionType.Sleeping || sessionType == SessionType.Event || sessionType == SessionType.All) {
            // Show the session tabs and hide the measurement tabs.
            ViewUtils.showViews(dayViewTab, graphViewTab, dayGraphViewTab, overviewTab);
            ViewUtils.hideViews(measurementListTab, weightTab, heightTab, headTab);

        } else {
            // Hide the first tabs and show only the others, since
            // these views are not present for the measurement graph.
            ViewUtils.hideViews(dayViewTab, graphViewTab, dayGraphViewTab, overviewTab);
            ViewUtils.showViews(measurementListTab, weightTab, heightTab, headTab);
        }
    }

    @Override
    public void onViewChanged(ViewType viewType) {
        // The highlight follows Navigator's current view type, not the argument passed in.
        ViewType currentView = Navigator.getInstance().getViewType();
        updateTab(dayViewTab, ViewType.DayView, currentView);
        updateTab(graphViewTab, ViewType.GraphView, currentView);
        updateTab(dayGraphViewTab, ViewType.DayGraphView, currentView);
        updateTab(overviewTab, ViewType.Overview, currentView);
        updateTab(measurementListTab, ViewType.Measurement_List, currentView);
        updateTab(weightTab, ViewType.Measurement_Graph_Weight, currentView);
        updateTab(heightTab, ViewType.Measurement_Graph_Length, currentView);
        updateTab(headTab, ViewType.Measurement_Graph_Head, currentView);
    }

    private void updateTab(View tab, ViewType viewType, ViewType currentView) {
        // The active tab's FrameLayout gets a 25 dp height and the dark primary text color; every
        // other tab gets 30 dp and the secondary color.
        View tabLine = tab.findViewById(R.id.FrameLayout);
        TextView tabText = (TextView) tab.findViewById(R.id.TextView);
        if (currentView == viewType) {
            ((LinearLayout.LayoutParams) tabLine.getLayoutParams()).height = ViewUtils.dpToPx(25.0);

            tabText.setTextColor(activity.getResources().getColor(
                    R.color.TextColor_Primary_Dark));
        } else {
            ((LinearLayout.LayoutParams) tabLine.getLayoutParams()).height = ViewUtils.dpToPx(30.0);
            tabText.setTextColor(activity.getResources().getColor(R.color.Color_Secondary));
        }
    }

    @Override
    public void onSessionChanged(Change change) {
        // Only profile updates are handled; every other change is ignored here.
        if (change == Change.ProfileUpdated) {
            EntryRecord entry = DatabaseRegistry.getInstance().getSqlDatabase()
                    .getProfile(Navigator.getInstance().getActiveProfileId());
            // With no profile for the active id, the profile area, age and menu are left
            // unchanged.
            if (entry != null) {
                Bitmap bitmap = DatabaseRegistry.getInstance().getSqlDatabase().getBitmap(entry.getId());

                TextView profileText= (TextView) activity.findViewById(R.id.TextView_Profile);
                ImageView profileImage = (ImageView) activity.findViewById(R.id.ImageView_Profile);

                // A stored picture replaces the short text label; without one, the label is shown
                // and the image is hidden.
                if (bitmap == null) {
                    profileText.setText(entry.getShortLabel());
                    profileText.setVisibility(View.VISIBLE);
                    profileImage.setVisibility(View.GONE);
                } else {
                    profileImage.setImageBitmap(bitmap);
                    profileText.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                }

                View profileLayout = activity.findViewById(R.id.ProfileLayout);
                ButtonBackgrounds.setButtonColorBackground(profileImage, ThemeColors.getInstance().getAccentColor());
                // Added again on every update; the HashSet keeps a single entry per view.
                iconViews.add(profileImage);
                ButtonBackgrounds.setButtonColorBackground(profileLayout,ThemeColors.getInstance().getAccentColor());
                iconViews.add(profileLayout);

                // A new listener replaces the old one on each update.
                profileLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Navigator.getInstance().refreshActiveProfile();
                    }
                });

                // Update the age of the child
                TextView ageText = (TextView) activity.findViewById(R.id.AgeView);
                if (entry.getBirthDate() != null) {
                    // The age is computed from the birth date up to the current moment; without a
                    // birth date the text is cleared.
                    ageText.setText(new PeriodFormatter().formatAge(entry.getBirthDate(), new Date()));
                } else {
                    ageText.setText("");
                }

                // Requires setUpViews to have created leftMenu.
                leftMenu.refresh();
            }
        }
    }

    /**
     * Colors are read from ThemeColors on each call, so this picks up a theme change made since
     * the views were created.
     */
    public void refreshColors() {
        for (View view : tintedViews) {
            view.setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        }
        for (View view : iconViews) {
            ButtonBackgrounds.setButtonColorBackground(view, ThemeColors.getInstance().getAccentColor());
        }

        for (View view : buttonViews) {
            view.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        }
    }

    /**
     * Closes the menu when it is open and tells whether it was.
     */
    public boolean closeMenuIfOpen() {
        // Requires setUpViews to have run, since leftMenu is null before that.
        return leftMenu.closeDrawerIfOpen();
    }

    @Override
    public void onChanged() {
        // Called by the selection manager whenever the selection changes.
        updateSelectionBar();
    }

    private void updateSelectionBar() {
        if (activity != null) {
            activity.getResources();
            final View normalLayout = activity.findViewById(R.id.MenuLayout);
            final View selectionLayout = activity.findViewById(R.id.MenuLayoutSelected);
            final View bottomLayout = activity.findViewById(R.id.ViewLayout);

            // An empty selection shows the normal menu bar; any selected entry switches to the
            // selection bar showing the count.
            Set<?> selected = selectionManager.getSelectedEntries();
            if (selected.isEmpty()) {
                // Show the menu.
                normalLayout.setVisibility(View.VISIBLE);
                selectionLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                ThemeColors.getInstance().applyStatusBarColor(activity, false);
            } else {
                // Show the selection bar.
                TextView numberTextView = (TextView) activity
                        .findViewById(R.id.NumberTextView);
                numberTextView.setText("" + selected.size());
                // INVISIBLE rather than GONE keeps the space these bars take in the layout.
                normalLayout.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.INVISIBLE);
                ThemeColors.getInstance().applyStatusBarColor(activity, true);

                // Slide in the close button when the selection bar appears.
                if (selectionLayout.getVisibility() != View.VISIBLE) {
                    selectionLayout.setVisibility(View.VISIBLE);
                    final View delete = activity
                            .findViewById(R.id.Button_Close_Selection);
                    Animation animation = AnimationUtils.loadAnimation(delete.getContext(),
                            R.anim.slide_in_left);
                    delete.startAnimation(animation);

                    // Clear the selection on click.
                    View.OnClickListener closeListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View clickedView) {
                            selectionManager.clearSelection();
                        }
                    };
                    delete.setOnClickListener(closeListener);
                }

                // Add the action icons to the selection bar.
                LinearLayout iconsLayout = (LinearLayout) activity
                        .findViewById(R.id.SelectionButtonLayout);
                // The action buttons are repopulated on every non-empty selection change.
                selectionManager.populateActions(activity, iconsLayout);
            }
        }
    }

    void rebuildAddOnIcons() {
        // Both containers are emptied first, so calling this again never leaves items from the
        // previous mode behind.
        ViewGroup iconLayout = (ViewGroup) activity.findViewById(R.id.AddOnIcons);
        iconLayout.removeAllViews();

        ViewGroup sessionLayout = (ViewGroup) activity.findViewById(R.id.SessionButtonLayout);
        View addOnText = activity.findViewById(R.id.AddOnText);
        sessionLayout.removeAllViews();

        if (useButtons) {
            iconLayout.setVisibility(View.VISIBLE);
            sessionLayout.setVisibility(View.GONE);
            addOnText.setVisibility(View.GONE);
        } else {
            iconLayout.setVisibility(View.GONE);
            sessionLayout.setVisibility(View.VISIBLE);
            addOnText.setVisibility(View.VISIBLE);
            // From here on the same variable names the container in use, so the code below serves
            // both modes.
            iconLayout = sessionLayout;
        }

        // Create icons for all different session types
        nursingIcon = createAddOnItem(iconLayout,
                SessionListener.SessionType.Nursing, R.string.label_breastfeeding,
                R.drawable.menu_nursing_white);
        pumpingIcon = createAddOnItem(iconLayout,
                SessionListener.SessionType.Pumping, R.string.label_pumping,
                R.drawable.menu_pumping_white);
        sleepingIcon = createAddOnItem(iconLayout,
                SessionListener.SessionType.Sleeping, R.string.label_addon_sleeping,
                R.drawable.menu_sleeping_white);
        eventIcon = createAddOnItem(iconLayout,
                SessionListener.SessionType.Event, R.string.label_addon_event,
                R.drawable.menu_event_white);
        measurementIcon = createAddOnItem(iconLayout,
                SessionListener.SessionType.Measurement, R.string.label_addon_measurement,
                R.drawable.menu_measurement_white);
        allIcon = createAddOnItem(iconLayout,
                SessionListener.SessionType.All, R.string.label_sum,
                R.drawable.menu_all_white);

        // Counts only the four session types; Measurement is not counted.
        int selectedCount = 0;

        // Add all icons, that have not been deactivated in the menu.
        if (Settings2.getInstance().getBoolean("ShowNursing")) {
            iconLayout.addView(nursingIcon);
            selectedCount++;
        }
        if (Settings2.getInstance().getBoolean("ShowPumping")) {
            iconLayout.addView(pumpingIcon);
            selectedCount++;
        }
        if (Settings2.getInstance().getBoolean("ShowSleeping")) {
            iconLayout.addView(sleepingIcon);
            selectedCount++;
        }
        if (Settings2.getInstance().getBoolean("ShowEvent")) {
            iconLayout.addView(eventIcon);
            selectedCount++;
        }
        if (Settings2.getInstance().getBoolean("ShowMeasurement")) {
            iconLayout.addView(measurementIcon);
        }
        // "All" appears only when at least two session types are shown: with ShowNursing and
        // ShowSleeping on the count is 2 and it is added; with only ShowNursing and
        // ShowMeasurement on the count is 1 and it is left out.
        if (selectedCount > 1) {
            iconLayout.addView(allIcon);
        }
    }
}
