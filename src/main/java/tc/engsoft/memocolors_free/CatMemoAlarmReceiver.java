/*
 * Runs when a note's alarm goes off. It reads the widget id from the broadcast and posts a
 * notification with that widget's stored note text. It then marks the alarm as no longer set in
 * PREF_SETTINGS and has CatMemoConfig redraw the widget at the size the alarm was scheduled with.
 */
package tc.engsoft.memocolors_free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Rings a note's alarm, set on its edit screen: a notification with the note's text. The alarm
 * is then over, so ALARMSET is cleared and the widget redrawn without its alarm icon.
 */
public class CatMemoAlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        int appWidgetId = intent.getIntExtra("EXTRA_APPWIDGET_ID", 0);
        SharedPreferences settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        String key = "WIDGETID" + appWidgetId;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel, and creating a channel whose id
            // already exists does not fail, so every alarm can make this call.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.alarm), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(settings.getString(key + "TEXT", ""))
                .setAutoCancel(true);
        // The widget id doubles as the notification id, so a later alarm from the same note
        // replaces its earlier notification.
        notificationManager.notify(appWidgetId, builder.build());

        settings.edit().putBoolean(key + "ALARMSET", false).commit();
        // Without the size extra this falls back to 4, which redraws through the 4x1 provider.
        CatMemoConfig.updateWidget(context, appWidgetId, intent.getIntExtra("EXTRA_APPWIDGET_SIZE", 4));
    }
}
