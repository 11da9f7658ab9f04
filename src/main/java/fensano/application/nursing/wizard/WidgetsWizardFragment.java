/*
 * Lets the user turn widget notifications on or off per category (Food, Pumping and Sleeping) for
 * the wizard's profile. Each checkbox starts from the value stored under its category's
 * notification key. A change writes a pair of keys in Settings2 and requests a widget GUI update.
 * Tapping the panel around a checkbox flips it, and that goes through the same listener. On
 * Lollipop or later, the first time the page becomes visible, all three categories get the values
 * a checked box writes if Food is not already shown.
 */
package fensano.application.nursing.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.common.ViewUtils;

public class WidgetsWizardFragment extends WizardPageFragment
{
   /**
    * Set once the page has been visible, so the first-visibility defaults run at most once per
    * fragment instance.
    */
   private boolean wasVisible = false;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_wizard_widgets, parent, false);

      TextView subTitle = (TextView) view.findViewById(R.id.SubTitle);
      subTitle.setText(getString(R.string.label_wizard_widgets_subtitle) + " " + getString(R.string.question_remove_notification_2));

      bindWidgetRow(view, R.id.Checkbox_Food, R.id.PanelFood, Category.Food);
      bindWidgetRow(view, R.id.Checkbox_Pumping, R.id.PanelPumping, Category.Pumping);
      bindWidgetRow(view, R.id.Checkbox_Sleeping, R.id.PanelSleeping, Category.Sleeping);
      return view;
   }

   /**
    * Wires one category row. The category is final so both anonymous listeners can read it.
    */
   private void bindWidgetRow(View view, int resCheckbox, int resPanel, final Category category)
   {
      View widgetPanel = view.findViewById(resPanel);

      final CheckBox widgetCheckbox = (CheckBox)view.findViewById(resCheckbox);
      int notificationSet = Settings2.getInstance().getInt(Settings2.getInstance().notificationKey(category, true, getProfile().getId()));
      // Any stored value other than 2 shows as checked. For example, 0 or 1 gives a checked box
      // and 2 gives an unchecked one.
      widgetCheckbox.setChecked(notificationSet != 2);
      widgetCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
         {
            // Checking writes 0 to the key built with true and 1 to the key built with false.
            // Unchecking writes 2 to both, which bindWidgetRow reads back as unchecked.
            if (isChecked)
            {
               Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(category, true, getProfile().getId()), 0, false);
               Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(category, false, getProfile().getId()), 1, false);
            }
            else
            {
               Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(category, true, getProfile().getId()), 2, false);
               Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(category, false, getProfile().getId()), 2, false);
            }
            WidgetManager.getInstance().buildGuiUpdate(true, true, "startWizard");
         }
      });
      widgetPanel.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Flipping the box fires onCheckedChanged, so a panel tap stores settings exactly like
            // a checkbox tap.
            widgetCheckbox.setChecked(!widgetCheckbox.isChecked());
         }
      });
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser)
   {
      super.setUserVisibleHint(isVisibleToUser);

      // The activity only adds this page on Lollipop or later. This check also keeps the defaults
      // from being written on older versions.
      if (ViewUtils.isLollipopOrLater())
      {
         // Only the Food category decides whether defaults are needed. When it is not shown, all
         // three categories get the same pair of values as a checked box.
         if (isVisibleToUser && !wasVisible && !Settings2.getInstance().isNotificationShown(Category.Food, true, getProfile().getId()))
         {
            Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(Category.Food, true, getProfile().getId()), 0, false);
            Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(Category.Food, false, getProfile().getId()), 1, false);
            Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(Category.Pumping, true, getProfile().getId()), 0, false);
            Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(Category.Pumping, false, getProfile().getId()), 1, false);
            Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(Category.Sleeping, true, getProfile().getId()), 0, false);
            Settings2.getInstance().setInt(Settings2.getInstance().notificationKey(Category.Sleeping, false, getProfile().getId()), 1, false);
         }
         if (isVisibleToUser)
         {
            wasVisible = true;
         }
      }
   }
}
