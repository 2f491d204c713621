/*
 * Checks under Robolectric that MyNotifier.notify schedules a wall-clock alarm for the given
 * delay, and that firing the alarm posts the given title and text in a channel keyed by the
 * notification id. It also checks that sound off lowers the channel's importance and that
 * cancelNotification unschedules the alarm.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt.android.bindings.AppStart.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.example.hangman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    /**
     * Robolectric's shadows act for the device here: the alarm shadow lists and fires scheduled
     * alarms, and the notification manager's shadow records what was posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Fires the alarm as the device would once it is due, and returns what was posted. */
    private Notification fire() {
        // Only the earliest scheduled alarm is fired, and idle() runs between firing and reading;
        // get(0) expects the alarm to have posted a notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void notifySchedulesAnAlarmThatPostsTheNotification() {
        // now is read before notify, so the trigger should be near now + 5000, with under 1000 ms
        // of slack: for example, now 10,000 and trigger 15,200 differ by 200 and pass.
        long now = System.currentTimeMillis();
        MyNotifier.notify(app, 7, "Reminders", "Hangman", "A new word", true, 5000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 5000)) < 1000);
        Notification posted = fire();
        assertEquals("Hangman", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new word", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, posted.getSmallIcon().getResId());
        // The channel id is the notification id as text, so id 7 gives channel "7".
        NotificationChannel channel = notifications.getNotificationChannel("7");
        assertEquals("Reminders", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MySplashScreenActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void soundOffGivesALowImportanceChannel() {
        // Here the sound argument is false, and fire() runs before the channel is read, as in the
        // first test.
        MyNotifier.notify(app, 8, "Quiet", "Hangman", "Shh", false, 1000);
        fire();
        NotificationChannel channel = notifications.getNotificationChannel("8");
        // Below IMPORTANCE_DEFAULT a channel makes no sound.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }

    @Test
    public void aCancelledNotificationNeverFires() {
        MyNotifier.notify(app, 9, "Reminders", "Hangman", "Later", true, 5000);
        // Cancelling by the same id before the alarm fires must leave no alarm scheduled.
        MyNotifier.cancelNotification(app, 9);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
