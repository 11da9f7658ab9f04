/*
 * Abstract base for themed sub-pages that share one frame layout. onCreate inflates
 * page_sub_activity, colours it from ThemeColors, makes the close button finish the page, and then
 * passes the main frame and the title view to the subclass's setupLayout. Subclasses build their
 * content with helpers that inflate through ThemeManager: menu text items, a content view with its
 * title, action bar icon buttons, and tabs whose clicks call onTabSelected with the tab's Entry.
 * styleTab switches a tab between its active and inactive looks. addActionBarButton looks up a
 * view from page_sub_activity, so it only works after this onCreate has set the content view.
 */
package fensano.application.nursing.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Entry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

public abstract class NursingSubActivity extends BaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_sub_activity);

        findViewById(R.id.ViewLayout).setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        findViewById(R.id.OuterLayout).setBackgroundColor(ThemeColors.getInstance().getAccentColor());

        // Applies the theme colour to the status bar; the false argument is passed through as it
        // stands.
        ThemeColors.getInstance().applyStatusBarColor(this, false);

        findViewById(R.id.Button_Close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // setupLayout runs last, so the subclass receives a frame that already has its theme
        // colours and close handler in place.
        setupLayout((FrameLayout) findViewById(R.id.MainLayout),
                (TextView) findViewById(R.id.TextView_Title));
    }

    protected abstract void setupLayout(FrameLayout mainLayout, TextView textViewTitle);

    /**
     * Resolves the string resource and then delegates to the String overload.
     */
    protected void addMenuItem(ViewGroup menuItemLayout, int resourceId, OnClickListener listener)
    {
        addMenuItem(menuItemLayout, getResources().getString(resourceId), listener);
    }

    protected void addMenuItem(ViewGroup menuItemLayout, String label, OnClickListener listener)
    {
        // The item is inflated without being attached and then added explicitly, so items appear
        // in the order of the calls.
        View menuItemView =
                ThemeManager.getInstance().inflateLayout(R.layout.menu_text_item, menuItemLayout, false);
        TextView textView = (TextView) menuItemView.findViewById(R.id.TextView);
        textView.setText(label);
        menuItemView.setOnClickListener(listener);
        menuItemLayout.addView(menuItemView);
    }

    /**
     * label is a string resource id; it is resolved and passed to the String overload.
     */
    protected View addInflatedView(FrameLayout contentLayout,
                                   TextView textView,
                                   int inflateLayoutId,
                                   int label)
    {
        return addInflatedView(contentLayout, textView, inflateLayoutId, getResources().getString(label));
    }

    protected View addInflatedView(FrameLayout contentLayout,
                                   TextView textView,
                                   int inflateLayoutId,
                                   String label)
    {
        // contentLayout is a FrameLayout, so each view added here stacks on top of earlier ones.
        // The returned view lets the caller find its child views.
        View layoutItem = ThemeManager.getInstance().inflateLayout(inflateLayoutId, contentLayout, false);
        contentLayout.addView(layoutItem);
        textView.setText(label);
        return layoutItem;
    }

    protected void addActionBarButton(int iconId, OnClickListener listener)
    {
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.ActionBarButtonPanel);
        ThemeManager.addIconButton(buttonLayout, iconId, listener);
    }

    /**
     * Each call also recolours the whole tab strip with the secondary colour. The entry is
     * captured so the click reports which tab was chosen.
     */
    public View addTab(LinearLayout tabLayout, String text, final Entry entry)
    {
        View tabView = ThemeManager.getInstance().inflateLayout(R.layout.actionbar_view_tab, tabLayout, false);
        tabView.setBackgroundColor(ThemeColors.getInstance().getAccentColor());
        tabLayout.setBackgroundColor(ThemeColors.getInstance().getSecondaryColor());
        TextView title = (TextView) tabView.findViewById(R.id.TextView);
        title.setBackgroundColor(ThemeColors.getInstance().getAccentColor());

        tabLayout.addView(tabView);
        tabView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onTabSelected(entry);
            }
        });
        TextView tabTitle = (TextView) tabView.findViewById(R.id.TextView);
        tabTitle.setText(text);
        return tabView;
    }

    /**
     * Does nothing by default; subclasses override it to react to a tab click.
     */
    protected void onTabSelected(Entry entry)
    {
    }

    /**
     * An active tab gets a 40 dp frame and primary dark text, an inactive tab a 45 dp frame and
     * secondary text. The cast requires the frame's parent to be a LinearLayout.
     */
    public void styleTab(View tabView, boolean isActive)
    {
        Resources resources = getResources();
        View frame = tabView.findViewById(R.id.FrameLayout);
        TextView textView = (TextView) tabView.findViewById(R.id.TextView);
        if (isActive)
        {
            ((LinearLayout.LayoutParams) frame.getLayoutParams()).height = ViewUtils.dpToPx(40.0);
            textView.setTextColor(resources.getColor(R.color.TextColor_Primary_Dark));
        }
        else
        {
            ((LinearLayout.LayoutParams) frame.getLayoutParams()).height = ViewUtils.dpToPx(45.0);
            textView.setTextColor(resources.getColor(R.color.Color_Secondary));
        }
    }
}
