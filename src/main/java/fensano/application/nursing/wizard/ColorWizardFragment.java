/*
 * Shows the color-scheme choice as a wizard page. Both the scroll area and the main view are
 * painted with the wizard background. A ColorSchemeOptions in Day mode is rebuilt on every resume.
 * Results from activities it launches go to that object first, and then database observers are
 * told the profile changed. onActivityResult uses the field that onResume sets, so a resume must
 * come before any result.
 */
package fensano.application.nursing.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.navigation.options.ThemeMode;
import fensano.application.nursing.navigation.options.ColorSchemeOptions;
import fensano.library.utilities.BaseActivity;

public class ColorWizardFragment extends WizardPageFragment
{
   /**
    * Null until the first onResume, and replaced on each later one.
    */
   private ColorSchemeOptions colorOptions = null;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.page_option_select_color, parent, false);

      View colorList = view.findViewById(R.id.ScrollView);
      colorList.setBackgroundColor(getResources().getColor(R.color.Color_Wizard_Background));
      View mainView = view.findViewById(R.id.MainView);
      mainView.setBackgroundColor(getResources().getColor(R.color.Color_Wizard_Background));

      return view;
   }

   @Override
   public void onResume() {
      super.onResume();

      // A fresh instance is built and refreshed on every resume instead of reusing the previous
      // one.
      colorOptions = new ColorSchemeOptions((BaseActivity)getActivity(), ThemeMode.Day);
      colorOptions.refresh();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      colorOptions.onActivityResult(requestCode, resultCode, data);

      // ProfileUpdated is broadcast for every result this page receives, whatever its request or
      // result code.
      DatabaseRegistry.getInstance().getSqlDatabase().notifyObservers(EntryListener.Change.ProfileUpdated);
   }
}
