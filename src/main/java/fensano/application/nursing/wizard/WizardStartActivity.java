/*
 * Hosts the profile setup wizard. The static starters launch it with a profile id and a Type
 * extra, and onCreate chooses the pages from that type. A ViewPager shows the pages through
 * WizardPagerAdapter, above a row of indicator images. updateNavigation runs at start and on every
 * page selection: it marks the active indicator and rewires the Skip and Next buttons. Activity
 * and permission results are posted to the pager for all pages, and destroying the wizard requests
 * a widget GUI update.
 */
package fensano.application.nursing.wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.layout.color.ColorShades;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WizardStartActivity extends BaseActivity
{
   /**
    * Values for the Type extra. onCreate compares against them to choose the pages.
    */
   private static String newProfileType = "NewProfile";
   private static String changeColorType = "ChangeColor";
   private static String showAllType = "ShowAll";

   /**
    * Fetched once when the class loads and shared by both static starters.
    */
   private static SqlDatabase dataStore = DatabaseRegistry.getInstance().getSqlDatabase();

   /**
    * Opens the wizard for an existing profile. ShowAll matches neither named branch in onCreate,
    * so it gets the default page set.
    */
   public static void startShowAll(BaseActivity parent, ActivityRequestCode request, long profileId)
   {
      Intent intent = new Intent(parent, WizardStartActivity.class);
      intent.putExtra("ProfileId", profileId);
      intent.putExtra("Type", showAllType);
      parent.startActivityForRequest(intent, request);
   }

   public static void startNewProfile(BaseActivity parent, ActivityRequestCode request)
   {
      // Creates the profile row first, passing -1 as the id, an empty name, the current time and
      // the current profile count. The id that saveProfile returns is what the wizard pages then
      // load and edit.
      long profileId = dataStore.saveProfile(-1, "",  new Date().getTime(), dataStore.countProfiles(),
                       2, false, true);
      Intent intent = new Intent(parent, WizardStartActivity.class);
      intent.putExtra("ProfileId", profileId);
      intent.putExtra("Type", newProfileType);
      parent.startActivityForRequest(intent, request);
   }

   private WizardPagerAdapter pagerAdapter = null;
   private ViewPager viewPager = null;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      int backgroundColor = getResources().getColor(R.color.Color_Wizard_Background);
      // The status bar gets a darkened shade of the same background color that the color page
      // paints.
      ThemeColors.getInstance().setStatusBarColor(this, ColorShades.darken(backgroundColor));

      setContentView(R.layout.page_wizard_start);
      long profileId = getIntent().getLongExtra("ProfileId", -1);

      List<WizardPageFragment> pageList = new ArrayList<WizardPageFragment>();
      String type = getIntent().getStringExtra("Type");
      // The Type extra must be present, because equals is called on it directly. ChangeColor shows
      // only the color page. NewProfile and every other value get the name/birthdate and image
      // pages, plus the widget page on Lollipop or later, so the count is 2 or 3.
      if (type.equals(changeColorType))
      {
         pageList.add(new ColorWizardFragment());
      }
      else if (type.equals(newProfileType))
      {
         pageList.add(new NameBirthdateWizardFragment());
         pageList.add(new ImageWizardFragment());
         if (ViewUtils.isLollipopOrLater()) pageList.add(new WidgetsWizardFragment());
      }
      else
      {
         pageList.add(new NameBirthdateWizardFragment());
         pageList.add(new ImageWizardFragment());
         if (ViewUtils.isLollipopOrLater()) pageList.add(new WidgetsWizardFragment());
      }
      // The adapter sets each page's ProfileId argument, which is why the pages are built first
      // and handed over as a complete list.
      pagerAdapter = new WizardPagerAdapter(getSupportFragmentManager(), profileId, pageList);
      viewPager = (ViewPager) findViewById(R.id.ViewPager);
      viewPager.setAdapter(pagerAdapter);

      Context context = getBaseContext();
      ViewGroup indicatorPanel = (ViewGroup) findViewById(R.id.ProgressPanel);
      // One indicator is added per page, in page order, so updateNavigation can reach them by
      // index. The first one starts active.
      for (int i = 0; i < pagerAdapter.getCount(); ++i)
      {
         ImageView indicatorView = new ImageView(context);
         if (i == 0)
         {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.wizard_status_active);
            indicatorView.setImageDrawable(drawable);
         }
         else
         {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.wizard_status_inactive);
            indicatorView.setImageDrawable(drawable);
         }
         indicatorPanel.addView(indicatorView);
      }
      viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
      {
         @Override
         public void onPageScrolled(int position, float ratio, int amount)
         {
         }

         @Override
         public void onPageSelected(int position)
         {
            updateNavigation(position);
         }

         @Override
         public void onPageScrollStateChanged(int position)
         {
         }
      });
      // ViewPager does not report its initial page through onPageSelected, so the buttons are set
      // up here for page 0.
      updateNavigation(0);
   }

   private void updateNavigation(final int position)
   {
      Context context = getBaseContext();
      ViewGroup indicatorPanel = (ViewGroup) findViewById(R.id.ProgressPanel);
      int indicatorCount = indicatorPanel.getChildCount();
      // Loops over the adapter's count, which equals the indicator count because onCreate added
      // one indicator per page.
      for (int i = 0; i < pagerAdapter.getCount(); ++i)
      {
         ImageView indicatorView = (ImageView) indicatorPanel.getChildAt(i);
         if (i == position)
         {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.wizard_status_active);
            indicatorView.setImageDrawable(drawable);
         }
         else
         {
            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.wizard_status_inactive);
            indicatorView.setImageDrawable(drawable);
         }
      }

      View skip = findViewById(R.id.SkipButton);
      // Listeners are replaced on every call, so each one captures the current position.
      skip.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            finish();
         }
      });
      TextView next = (TextView) findViewById(R.id.NextButton);
      // For example, with three pages, position 2 is the last: Skip is hidden, and Next reads
      // Finish and closes the wizard. At positions 0 and 1, Next moves to position + 1.
      if (position == pagerAdapter.getCount() - 1)
      {
         skip.setVisibility(View.INVISIBLE);
         next.setText(getResources().getString(R.string.label_finish));
         next.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               finish();
            }
         });
      }
      else
      {
         skip.setVisibility(View.VISIBLE);
         next.setText(getResources().getString(R.string.label_next));
         next.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               viewPager.setCurrentItem(position + 1);
            }
         });
      }
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // Every page receives every result, whichever page started the request. A recreated wizard
      // gets its results before the pager's first layout has attached the pages, so they are sent
      // after it.
      if (pagerAdapter != null) viewPager.post(new Runnable()
      {
         @Override
         public void run()
         {
            pagerAdapter.dispatchActivityResult(requestCode, resultCode, data);
         }
      });
   }

   @Override
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
   {
      super.onRequestPermissionsResult(requestCode,permissions, grantResults);
      // Permission results are likewise sent to all pages, after the pager's layout.
      if (pagerAdapter != null) viewPager.post(new Runnable()
      {
         @Override
         public void run()
         {
            pagerAdapter.dispatchPermissionsResult(requestCode, permissions, grantResults);
         }
      });
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Requested on every destroy, whether the wizard ended through Skip, Finish or another way.
      WidgetManager.getInstance().buildGuiUpdate(true, true, "WizardStartActivity_Destroy");
   }

   @Override
   public ThemeMode getThemeMode()
   {
      // Always returns Night, whatever the profile or page.
      return ThemeMode.Night;
   }
}
