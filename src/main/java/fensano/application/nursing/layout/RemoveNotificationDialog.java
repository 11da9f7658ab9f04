/*
 * Shows a dialog for one profile's category notification, in either its running or its stopped
 * state, offering to remove it or keep it. launch packs the profile id, category code and running
 * flag into an intent. onCreate reads them back, labels the dialog with the category name and
 * profile label, and draws the matching notification picture. Both buttons mark the notification
 * as shown in Settings2, ask WidgetManager for a GUI update and close the dialog. Only the remove
 * button also stores the value 2 under that notification's key.
 */
package fensano.application.nursing.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.ViewUtils;

public class RemoveNotificationDialog extends BaseActivity {

    /**
     * Starts from the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is
     * needed for startActivity. The extra names must match the ones read in onCreate.
     */
    public static void launch(long profileId, Category category, boolean running) {

        Context context = MyApplication.getAppContext();
        Intent removeNotificationDialogIntent = new Intent(context, RemoveNotificationDialog.class);

        removeNotificationDialogIntent.putExtra("Running", running);
        removeNotificationDialogIntent.putExtra("ProfileId", profileId);
        removeNotificationDialogIntent.putExtra("MainType", category.getCode());
        removeNotificationDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // start activity
        context.startActivity(removeNotificationDialogIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remove_notification);

        Intent intent = this.getIntent();
        // If extras are missing, the profile id and category code fall back to -1 and the running
        // flag to false.
        long profileId = intent.getLongExtra("ProfileId", -1);
        EntryRecord record = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(profileId);
        Category category = Category.fromCode(intent.getIntExtra("MainType", -1));

        String itemName = ViewUtils.getAddonLabel(category);
        boolean running = intent.getBooleanExtra("Running", false);
        String action = running ? getResources().getString(R.string.label_notification_running_pause):getResources().getString(R.string.label_notification_stop);
        String name;
        // A non-empty label is appended after a single space; an empty or missing label leaves only the item
        // name.
        if (record.getLabel() != null && !record.getLabel().isEmpty()) {
            getResources().getString(R.string.label_for);
            name = " " + record.getLabel();
        } else {
            name = "";
        }

        TextView textView = this.findViewById(R.id.WidgetDescription);
        textView.setText(itemName + name);
        ImageView widget = this.findViewById(R.id.WidgetImage);

        // Image sizing waits for a pre-draw pass, because the measured width is 0 before layout.
        // The listener stays registered and rescales on each pass.
        widget.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int resourceId = getNotificationIcon(running, category);
                ImageView widget = findViewById(R.id.WidgetImage);

                int w = widget.getMeasuredWidth();
                // Height keeps a 525 to 100 aspect ratio: a width of 1050 px gives 200. Widths
                // under 6 px give a height of 0 and are skipped.
                int h = (int) (w / 525.0 * 100.0);
                if(w>0 && h>0) {
                    Bitmap image = BitmapFactory.decodeResource(getResources(), resourceId);
                    Bitmap scaledImage = Bitmap.createScaledBitmap(image, w, h, false);
                    widget.setImageBitmap(scaledImage);
                }
                // Returning true lets the current draw go ahead.
                return true;
            }
        });

        View discard = findViewById(R.id.Button_RemoveNotification);
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key combines category, running state and profile, so the choice applies only
                // to this one notification.
                String key = Settings2.getInstance().notificationKey(category, running, profileId);
                // Status_Never
                Settings2.getInstance().setIntNotify(key, 2);
                Settings2.getInstance().markNotificationShown(category, running, profileId);
                WidgetManager.getInstance().buildGuiUpdate(true, true, "NotificationDeleteBroadcastReceiver");
                AppLogger.reportErrorAndStore("NotificationDeleteBroadcastReceiver", "setting option: " + key + profileId + " to Status_Never");
                RemoveNotificationDialog.this.finish();
            }
        });

        View persist = findViewById(R.id.Button_KeepNotification);
        persist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeping only marks the notification as shown and leaves its stored setting
                // unchanged.
                Settings2.getInstance().markNotificationShown(category, running, profileId);
                WidgetManager.getInstance().buildGuiUpdate(true, true, "NotificationDeleteBroadcastReceiver");
                RemoveNotificationDialog.this.finish();
            }
        });
    }

    /**
     * Picks the picture by running state and category. Any category other than Food, Pumping or
     * Sleeping falls back to the stopped food picture.
     */
    private int getNotificationIcon(boolean running, Category addon){
        int file = R.drawable.notification_food_stopped;

        if(running){
            if(addon == Category.Food) file = R.drawable.notification_food_running;
            else if(addon == Category.Pumping)file = R.drawable.notification_pumping_running;
            else if(addon == Category.Sleeping)file = R.drawable.notification_sleeping_running;
        }
        else {
            if(addon == Category.Food) file = R.drawable.notification_food_stopped;
            else if(addon == Category.Pumping)file = R.drawable.notification_pumping_stopped;
            else if(addon == Category.Sleeping)file = R.drawable.notification_sleeping_stopped;
        }
        return file;
    }

    @Override
    public boolean isDialog() {
        return true;
    }
}
