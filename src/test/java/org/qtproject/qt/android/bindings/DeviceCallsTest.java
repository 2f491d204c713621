/*
 * Tests MyQtActivity's device-facing static calls, each after a fresh launch. A test shapes the
 * relevant shadowed system service or configuration, makes the call, and checks what it left
 * behind. That is a QtSide property, the shadow's record of vibrations, started intents,
 * orientation or fully-drawn report, or the lines logged under the tag "Hangman: Android".
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt.android.bindings.AppStart.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.QtSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest
{
    private static long logged(String text) {
        // Counts the log entries under that tag whose message contains text; used to check that a
        // line was logged exactly once.
        return ShadowLog.getLogsForTag("Hangman: Android").stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    public void checkInternetConnectionWithAndWithoutANetwork() {
        ConnectivityManager connectivity = launch().get().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // A network with the internet capability is set as the active network. checkIC_Pending is
        // preset to true so the test sees the call reset it to false.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        QtSide.properties.put("checkIC_Pending", true);
        MyQtActivity.checkInternetConnection();
        assertEquals(true, qt("InternetOn"));
        assertEquals(false, qt("checkIC_Pending"));
        // With no default network and no active network info, the call reports InternetOn false.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyQtActivity.checkInternetConnection();
        assertEquals(false, qt("InternetOn"));
    }

    @Test
    public void checkCapabilitiesAndComputeInsets() {
        launch();
        MyQtActivity.checkCapabilities();
        MyQtActivity.computeInsets();
        // 35 assumes the run uses API level 35; both insets are expected to be 0 in this window.
        assertEquals(35, qt("Android_SDK_INT"));
        assertEquals(true, qt("hasHaptic"));
        assertEquals(0, qt("insetLeft"));
        assertEquals(0, qt("insetTop"));
    }

    @Test
    public void vibratePlaysThePatternOfEachHaptic() {
        Vibrator vibrator = launch().get().getSystemService(Vibrator.class);
        // Each case is a haptic name and level, then the expected pattern in milliseconds. No
        // pattern means nothing must vibrate, as for basic at level 4 and the unknown name buzz.
        // For example, basic at level 2 plays a single 70 ms pulse.
        Object[][] cases = {{"basic", 1, 40L}, {"basic", 2, 70L}, {"basic", 3, 150L}, {"select", 0, 50L},
                {"success", 0, 50L, 100L, 150L}, {"error", 0, 150L, 100L, 50L}, {"warning", 0, 100L, 100L, 100L},
                {"basic", 4}, {"buzz", 1}};
        for (Object[] c : cases) {
            // Cancelled first so that isVibrating reflects only this case's call.
            vibrator.cancel();
            MyQtActivity.vibrate((String) c[0], (Integer) c[1]);
            long[] expected = new long[c.length - 2];
            for (int i = 2; i < c.length; i++) expected[i - 2] = (Long) c[i];
            assertEquals(c[0] + " " + c[1], expected.length > 0, shadowOf(vibrator).isVibrating());
            if (expected.length > 0) assertArrayEquals(expected, shadowOf(vibrator).getPattern());
        }
    }

    @Test
    public void isTabletFromADiagonalOf6point8Inches() {
        // At mdpi, 1 dp is 1/160 inch, so 512 by 960 dp is 3.2 by 6.0 inches, a diagonal of
        // sqrt(10.24 + 36) = 6.8 inches, which counts as a tablet. At 959 dp the diagonal is about
        // 6.79, so the limit includes 6.8.
        RuntimeEnvironment.setQualifiers("w512dp-h960dp-mdpi");
        launch();
        assertTrue(MyQtActivity.isTablet());
        RuntimeEnvironment.setQualifiers("w512dp-h959dp-mdpi");
        // Launched again so that a new activity picks up the changed qualifiers.
        launch();
        assertFalse(MyQtActivity.isTablet());
    }

    @Test
    public void setScreenOrientation() {
        MyQtActivity activity = launch().get();
        MyQtActivity.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void shareAppAndTtsSettingsStartTheirActivities() {
        MyQtActivity activity = launch().get();
        // The share goes out as a chooser wrapping an ACTION_SEND intent that carries the subject
        // and text; the first argument is not checked here.
        MyQtActivity.shareApp("friend", "Hangman", "Play with me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hangman", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        MyQtActivity.openSettingsForTTS();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.TTS_SETTINGS", settings.getAction());
        // Only the NEW_TASK bit is checked, by masking the flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void reportFullyDrawnFuncReportsOnce() {
        MyQtActivity activity = launch().get();
        // isFullyDrawn is static, so it is cleared first. The second call must neither report
        // again nor log a second line.
        MyQtActivity.isFullyDrawn = false;
        MyQtActivity.reportFullyDrawnFunc();
        MyQtActivity.reportFullyDrawnFunc();
        assertTrue(shadowOf(activity).getReportFullyDrawn());
        assertEquals(1, logged("reportFullyDrawnFunc"));
    }

    @Test
    public void askReviewWithoutAPlayStoreLaunchesNothing() {
        MyQtActivity activity = launch().get();
        // In this environment the review flow starts no activity, even after the idle.
        MyQtActivity.askReview();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void hideAndroidSplashScreenOnlyLogs() {
        launch();
        // The call only logs one line, whose text has 35 after the method name.
        MyQtActivity.hideAndroidSplashScreen();
        assertEquals(1, logged("hideAndroidSplashScreen 35"));
    }
}
