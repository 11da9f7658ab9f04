/*
 * Wizard page for the profile picture. A ProfileImageHandler is bound to the page's text and image
 * views, and it loads the current image as soon as the view is created. Activity and permission
 * results that the wizard forwards are handed to it. After each activity result a widget GUI
 * update is requested.
 */
package fensano.application.nursing.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.layout.ProfileImageHandler;
import fensano.application.nursing.widget.WidgetManager;

public class ImageWizardFragment extends WizardPageFragment
{
   /**
    * Set in onCreateView. Both result handlers below call it, so they assume the view has been
    * created.
    */
   private ProfileImageHandler imageLayout = null;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_wizard_image, parent, false);

      imageLayout = new ProfileImageHandler(getActivity(), getProfile(), (TextView) view.findViewById(R.id.ImageViewText), (ImageView) view.findViewById(R.id.ImageView));
      imageLayout.load();
      return view;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // super is not called here. The handler gets the result directly, together with the hosting
      // activity.
      imageLayout.handleActivityResult(getActivity(), requestCode, resultCode, data);
      WidgetManager.getInstance().buildGuiUpdate(true, true, "WizardStartImageFragment");
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      super.onRequestPermissionsResult(requestCode,permissions, grantResults);
      imageLayout.handlePermissionResult(requestCode, permissions, grantResults);
   }
}
