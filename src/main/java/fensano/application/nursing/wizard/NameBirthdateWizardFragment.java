/*
 * Wizard page for the profile's name, birth date and girl/boy choice. An EntryEditor bound to
 * those views is filled from the profile when the view is created and saved whenever the page
 * pauses.
 */
package fensano.application.nursing.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.EntryEditor;

public class NameBirthdateWizardFragment extends WizardPageFragment
{
   private EntryEditor nameLayout = null;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_wizard_name_birthdate, parent, false);
      nameLayout = new EntryEditor(getActivity(), getProfile(), (LinearLayout) view.findViewById(R.id.DatePanel),
                                      (EditText) view.findViewById(R.id.EditName),
                                      (RadioButton) view.findViewById(R.id.RadioButtonGirl),
                                      (RadioButton) view.findViewById(R.id.RadioButtonBoy));
      nameLayout.populate();
      return view;
   }

   @Override
   public void onPause()
   {
      super.onPause();
      // Fragments in a pager pause with their hosting activity. Edits are therefore written when
      // the wizard pauses or finishes, not on each swipe.
      nameLayout.save();
   }
}
