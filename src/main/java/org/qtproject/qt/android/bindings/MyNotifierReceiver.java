/*
 * Runs when a MyNotifier alarm fires and turns the broadcast's extras into a posted notification
 * that opens the app's launch activity when tapped. A channel is created per notification id, with
 * sound and default importance or with low importance and no sound, and the notification is then
 * built on that channel and posted.
 */
package org.qtproject.qt.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

public class MyNotifierReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try
        {           
            // Launch intent of the hard-coded package, so tapping the notification opens its main
            // activity.
            Intent activeIntent = context.getPackageManager().getLaunchIntentForPackage("com.example.hangman");
            activeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            
            PendingIntent pendingIntent;
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent for this launch intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingIntent = PendingIntent.getActivity(context, 0, activeIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); // FLAG_IMMUTABLE is required for Android 12 support, use FLAG_MUTABLE if you need to modify the PendingIntent contents
            else
                pendingIntent = PendingIntent.getActivity(context, 0, activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder;
            
            NotificationChannel channel;
            
            // The channel plays the default notification sound only when soundOn is set
            if (intent.getBooleanExtra("soundOn", true))
            {          
				// The channel id is the notification id as text, so id 7 gives channel "7", and a
				// missing id gives "0". A missing soundOn extra counts as true.
				channel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), android.app.NotificationManager.IMPORTANCE_DEFAULT);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build();

				channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
			}
			else
			{
				channel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), android.app.NotificationManager.IMPORTANCE_LOW);				
			}

    	    // The channel is created again on each broadcast; it has to exist before the builder
    	    // below posts on it.
    	    manager.createNotificationChannel(channel);

			builder = new Notification.Builder(context, channel.getId());			
			
			// The same drawable serves as the small icon and, decoded to a bitmap, as the large
			// icon; setAutoCancel removes the notification once it is tapped.
			builder
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.Drawables.NOTIFICATION_ICON))
				.setSmallIcon(AppResources.Drawables.NOTIFICATION_ICON)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("message"))
				.setColor(Color.GREEN)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);		
		
            android.util.Log.d("Hangman: Android", "onReceive() " + intent.getStringExtra("message")+ " "+intent.getStringExtra("title"));
            // The post id is always 0, so each new notification replaces the one still showing,
            // whatever its notificationId extra.
            manager.notify(0, builder.build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
