/*
 * Plays one session of the app under Robolectric and prints it, with no assertions. The splash
 * gets its first frame and 40 ms of main-looper time, which makes it start MyQtActivity, and that
 * intent then launches the activity. Each later call goes through qt, which runs the call and then
 * lets 100 ms of posted work run, so that its callbacks print before the next call. The first
 * initAds raises the consent dialog, which is answered Yes here, and initAds is called again once
 * consent is kept.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.MyAnalytics;
import org.qtproject.qt.android.bindings.MyFyber;
import org.qtproject.qt.android.bindings.MyGoogleInApp;
import org.qtproject.qt.android.bindings.MyGooglePlayGameServices;
import org.qtproject.qt.android.bindings.MyNotifier;
import org.qtproject.qt.android.bindings.MyQtActivity;
import org.qtproject.qt.android.bindings.MySplashScreenActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The start: launches the app at MySplashScreenActivity as Android does and lets it start
 * MyQtActivity, then makes some of the calls the Qt side makes ("Qt side -> ..."). The Qt side's
 * stand-in prints each callback that comes back ("Qt side <- ..."). Run by the README's start
 * command, outside the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    /**
     * Moves the main looper's clock forward by millis and runs every task due by then, so delayed
     * posts fire as well as queued ones.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The call runs synchronously on the test thread. The 100 ms idle afterwards lets the work it
     * posted, and whatever that work prints, finish before the next call.
     */
    private static void qt(String call, Runnable runnable) {
        System.out.println("Qt side -> " + call);
        runnable.run();
        idle(100);
    }

    /**
     * Takes the next intent started from MyQtActivity and prints it. Each intent is taken only
     * once, so this must follow a call that started a screen.
     */
    private static void startedScreen() {
        Intent intent = shadowOf(MyQtActivity.m_instance).getNextStartedActivity();
        System.out.println("   screen started: " + intent.getAction() + " " + intent.getExtras());
    }

    @Test
    public void start() {
        MySplashScreenActivity splash = Robolectric.buildActivity(MySplashScreenActivity.class).setup().get();
        // Robolectric renders nothing: its first frame is dispatched here, as the renderer would.
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        // 40 ms is the splash's delay between its first frame and starting MyQtActivity.
        idle(40);
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started " + started.getComponent().getShortClassName() + ", splash finishing: " + splash.isFinishing());
        // Launching with the splash's intent starts MyQtActivity as Android would, and the calls
        // below reach it through MyQtActivity.m_instance.
        Robolectric.buildActivity(MyQtActivity.class, started).setup();

        // Both constructors read MyQtActivity.m_instance, for the analytics instance and the
        // billing data source, so they must follow the launch.
        qt("new MyGoogleInApp(), new MyAnalytics()", () -> { new MyGoogleInApp(); new MyAnalytics(); });
        qt("checkInternetConnection(), checkCapabilities(), computeInsets()", () -> {
            MyQtActivity.checkInternetConnection();
            MyQtActivity.checkCapabilities();
            MyQtActivity.computeInsets();
        });
        qt("initAds()", MyFyber::initAds);
        System.out.println("   the player answers Yes to: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The click runs MyCMP's keepAnswer(true): the answer is stored in preferences,
        // doInitAds_ConsentGiven becomes true and MyFyber.setConsent gets true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // With consent now kept, this second initAds can start the ads.
        qt("initAds()", MyFyber::initAds);
        qt("requestBanner()", MyQtActivity::requestBanner);
        // The arguments are the visibility, then the slot's left, top, width and height. A 320 by
        // 50 slot matches the banner's own size.
        qt("showBannerAd(true, 0, 1000, 320, 50)", () -> MyQtActivity.showBannerAd(true, 0, 1000, 320, 50));
        qt("showInterstitial()", MyQtActivity::showInterstitial);
        qt("requestRewarded()", MyQtActivity::requestRewarded);
        qt("showRewarded()", MyQtActivity::showRewarded);

        qt("logIn()", MyGooglePlayGameServices::logIn);
        qt("pushSave(slot1, {\"level\":3}, 30, 60000)", () -> MyGooglePlayGameServices.pushSave("slot1", "{\"level\":3}", 30, 60000));
        qt("fetchSave(slot1)", () -> MyGooglePlayGameServices.fetchSave("slot1"));
        qt("deleteSave(slot1)", () -> MyGooglePlayGameServices.deleteSave("slot1"));
        qt("fetchSave(slot1)", () -> MyGooglePlayGameServices.fetchSave("slot1"));
        qt("submitScore(best_words, 12), unLockAchivement(first_word)", () -> {
            MyGooglePlayGameServices.submitScore("best_words", 12);
            MyGooglePlayGameServices.unLockAchivement("first_word");
        });
        qt("showLeaderboard(best_words)", () -> MyGooglePlayGameServices.showLeaderboard("best_words"));
        startedScreen();
        qt("showLeaderboard(\"\")", () -> MyGooglePlayGameServices.showLeaderboard(""));
        startedScreen();
        qt("showAchievements()", MyGooglePlayGameServices::showAchievements);
        startedScreen();

        qt("MyNotifier.notify(7, Reminders, Hangman, A new word is waiting, true, 5000)", () ->
                MyNotifier.notify(MyQtActivity.m_instance, 7, "Reminders", "Hangman", "A new word is waiting", true, 5000));
        // Robolectric's alarm clock does not fire wall-clock alarms: the device's part is done here.
        ShadowAlarmManager alarms = shadowOf(MyQtActivity.m_instance.getSystemService(AlarmManager.class));
        // Fires the next scheduled alarm, which is expected to be the one notify set above; the
        // idle then lets its work post the notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle(100);
        // get(0) takes the first posted notification, so the alarm's work must have posted one.
        Notification posted = shadowOf(MyQtActivity.m_instance.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("   the alarm fires; posted: " + posted.extras.getString(Notification.EXTRA_TITLE) + ": "
                + posted.extras.getString(Notification.EXTRA_TEXT) + " on channel " + posted.getChannelId());
    }
}
