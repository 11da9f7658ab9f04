/*
 * Serves a fixed list of wizard pages to a ViewPager and gives each page the profile id as its
 * ProfileId argument at construction. It also fans activity and permission results out to every
 * page, in list order.
 */
package fensano.application.nursing.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fensano.application.nursing.layout.ProfileImageHandler;

import java.util.ArrayList;
import java.util.List;

public class WizardPagerAdapter extends FragmentPagerAdapter
{
   private ProfileImageHandler pageLayout = null;
   private List<WizardPageFragment> pages = new ArrayList<WizardPageFragment>();

   public WizardPagerAdapter(FragmentManager fragmentManager, long profileId, List<WizardPageFragment> pageList)
   {
      super(fragmentManager);

      pageLayout = pageLayout;
      pages = pageList;
      // Arguments are set here, before the fragment manager adds any page. Fragment arguments are
      // meant to be supplied before a fragment is attached.
      for (WizardPageFragment page : pageList)
      {
         setProfileArgument(profileId, page);
      }
   }

   private void setProfileArgument(long profileId, WizardPageFragment page)
   {
      Bundle args = new Bundle();
      args.putLong("ProfileId", profileId);
      page.setArguments(args);
   }

   // Page shown at the given position
   @Override
   public Fragment getItem(int position)
   {
      // Returns the same instance on every call. FragmentPagerAdapter asks for an item only when
      // it holds no fragment for that position.
      return pages.get(position);
   }

   // Number of pages
   @Override
   public int getCount()
   {
      return pages.size();
   }

   public void dispatchActivityResult(int requestCode, int resultCode, Intent data)
   {
      for (Fragment page : pages)
      {
         // Pages receive each result in list order, whether or not they started the request.
         page.onActivityResult(requestCode, resultCode, data);
      }
   }

   public void dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      for (Fragment page : pages)
      {
         page.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }
}
