package fensano.application.nursing.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.layout.RemoveNotificationDialog;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.model.Category;

/**
 * Called when the user hits "delete" on the ongoing-event notification.
 */
public class NotificationDeleteBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Missing extras fall back to Undefined and -1, which the check below treats as nothing to do.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Category cat = Category.fromCode(intent.getIntExtra("MainType", Category.Undefined.getCode()));
		long id = intent.getLongExtra("ProfileId", -1);
		
		// Reality check
		if (cat == Category.Undefined || id == -1) {
			return;
		}

		// Find out if it's composite or not
		boolean isComposite = DatabaseRegistry.getInstance().getEntryTable(cat).getStartObject(id) != null;

		// Show the dialog if necessary
		if (!Settings2.getInstance().isNotificationShown(cat, isComposite, id)) {
			// Only when isNotificationShown is false for this category, composite flag and id.
			// Otherwise the deletion goes ahead with no dialog.
			RemoveNotificationDialog.launch(id, cat, isComposite);

			// Close the notification shade
			context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS")); 
			// Redraws all widgets so they match the dismissed notification.
			WidgetManager.getInstance().buildGuiUpdate(true, true, "NotificationDeleteBroadcastReceiver");
		}
	}
}
