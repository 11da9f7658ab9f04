/*
 * Base for wizard pages. In onCreate it reads the ProfileId argument set by the pager adapter and
 * loads that profile from the SQL database. Subclasses then read the profile through getProfile.
 */
package fensano.application.nursing.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.EntryRecord;

public abstract class WizardPageFragment extends Fragment
{
   private EntryRecord profile;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      Bundle bundle = getArguments();
      // With no arguments the id is -1. A bundle that lacks the key yields 0 from getLong.
      long profileId = bundle != null ? bundle.getLong("ProfileId") : -1L;
      profile = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(profileId);
   }

   /**
    * Returns null until onCreate has run.
    */
   protected EntryRecord getProfile()
   {
      return profile;
   }
}
