/*
 * Schedules and cancels delayed local notifications with AlarmManager. notify packs the
 * notification fields into a broadcast Intent for MyNotifierReceiver and sets a one-shot RTC
 * alarm, and cancelNotification rebuilds a matching PendingIntent from the same id to remove it.
 * The id doubles as the PendingIntent request code, which is what ties a scheduled alarm to its
 * cancellation.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyNotifier {

    public static void notify(Context context, int id, String channelName, String title, String message, boolean soundOn, int seconds) {

        try {
            Intent intent = new Intent(context, MyNotifierReceiver.class); // MyNotifierReceiver is our custom BroadcastReceiver class
            // The receiver reads these extras back under the same keys when the alarm fires.
            intent.putExtra("notificationId", id);
            intent.putExtra("channelName", channelName);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("soundOn", soundOn);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Log.d("Hangman: Android", "MyNotifier-notify-setUpAlarm" + title +" "+message + " " + seconds);

            // The trigger is the current wall-clock time plus seconds as given, so 60000 puts the
            // alarm 60000 ms ahead. RTC does not wake a sleeping device. Because the request code
            // is id and the flag is FLAG_UPDATE_CURRENT, a second notify with the same id replaces
            // the earlier alarm and its extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + seconds,
                        PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)); // FLAG_IMMUTABLE is required for Android 12 support, use FLAG_MUTABLE if you need to modify the PendingIntent contents
            else
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + seconds,
                        PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotification(Context context, int notifyId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // PendingIntent matching ignores extras, so an Intent with only the receiver class and the
        // same request code finds the one notify created.
        Intent alarmIntent = new Intent(context, MyNotifierReceiver.class); // MyNotifierReceiver is our custom BroadcastReceiver class
        PendingIntent alarmPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            alarmPendingIntent = PendingIntent.getBroadcast(context, notifyId, alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); // FLAG_IMMUTABLE is required for Android 12 support, use FLAG_MUTABLE if you need to modify the PendingIntent contents
        else
            alarmPendingIntent = PendingIntent.getBroadcast(context, notifyId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both cancels are made: this one invalidates the PendingIntent token, and the next
        // removes the alarm scheduled with it.
        alarmPendingIntent.cancel();
        alarmManager.cancel(alarmPendingIntent);
    }
}
