/*
 * Tests the launch path and MyQtActivity's lifecycle: which splash image is chosen from the splash
 * activity's manifest meta-data, the single hand-off to MyQtActivity, the background and
 * keep-screen-on flag, billing on resume and destroy, and how quitting ends the task. Images are
 * told apart by the resource id each drawable was created from. splashMetaData rewrites the
 * splash's registered activity info before a splash is built.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt.android.bindings.AppStart.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.example.hangman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndLifecycleTest
{
    private static int shownResId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int splashImage(MySplashScreenActivity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // Expects the splash's image as the first child of its content view.
        return shownResId(((ImageView) content.getChildAt(0)).getDrawable());
    }

    /** Edits the splash's manifest meta-data before it starts; null removes it all. */
    private static void splashMetaData(String keyToRemove) throws Exception {
        // The activity info is fetched with its meta-data, edited and registered again, so only
        // splashes built afterwards see the change. Removals made within one test add up.
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = packageManager.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(),
                MySplashScreenActivity.class), PackageManager.GET_META_DATA);
        if (keyToRemove == null) {
            info.metaData = null;
        } else {
            info.metaData.remove(keyToRemove);
        }
        shadowOf(packageManager).addOrUpdateActivity(info);
    }

    @Test
    public void launchShowsTheSplashThenStartsMyQtActivity() {
        MySplashScreenActivity splash = splash().get();
        assertEquals(R.drawable.splash_portrait, splashImage(splash));
        // Before any frame is drawn, nothing has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        // The first frame, with an idle that does not move the clock, starts nothing yet, because
        // the start waits 40 ms.
        idle();
        // drawSplash draws a second frame before the 40 ms delay ends.
        assertEquals(MyQtActivity.class.getName(), drawSplash(splash).getComponent().getClassName());
        // The second frame did not start MyQtActivity a second time, and the splash finishes after
        // starting it.
        assertNull("started once", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTakesTheOrientationKeyElseTheGenericOne() throws Exception {
        // In landscape the landscape key is used; with that key removed, the generic
        // splash_screen_drawable is the fallback.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(R.drawable.splash_landscape, splashImage(splash().get()));
        splashMetaData("android.app.splash_screen_drawable_landscape");
        assertEquals(R.drawable.splash, splashImage(splash().get()));
    }

    @Test
    public void splashWithoutMetaDataOrSplashKeysStartsMyQtActivityAtOnce() throws Exception {
        // With all three splash keys removed, and again with no meta-data at all, MyQtActivity is
        // started after 40 ms without any frame being drawn.
        splashMetaData("android.app.splash_screen_drawable");
        splashMetaData("android.app.splash_screen_drawable_portrait");
        splashMetaData("android.app.splash_screen_drawable_landscape");
        MySplashScreenActivity splash = splash().get();
        idleFor(40);
        assertEquals(MyQtActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splashMetaData(null);
        splash = splash().get();
        idleFor(40);
        assertEquals(MyQtActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundFollowsOrientationAndScreenStaysOn() {
        ActivityController<MyQtActivity> controller = launch();
        assertEquals(R.drawable.splash_portrait, shownResId(MyQtActivity.viewGroup.getBackground()));
        // FLAG_KEEP_SCREEN_ON is set on the window, matching
        // MyConstants.DO_REQUIRE_KEEP_SCREEN_ON.
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        RuntimeEnvironment.setQualifiers("+land");
        // The activity handles the configuration change itself: m_instance is still the same
        // object, and only the background is swapped to the landscape image.
        controller.configurationChange();
        assertSame("handled, not recreated", controller.get(), MyQtActivity.m_instance);
        assertEquals(R.drawable.splash_landscape, shownResId(MyQtActivity.viewGroup.getBackground()));
    }

    @Test
    public void billingIsResumedOnResumeAndDestroyedOnDestroy() {
        ActivityController<MyQtActivity> controller = launch();
        new MyGoogleInApp();
        // The data source is not connected until the activity resumes. After a pause and resume it
        // is connected, and it is the instance BillingDataSource gives for this activity.
        assertFalse(MyGoogleInApp.billingDataSource.isConnected());
        controller.pause().resume();
        assertTrue(MyGoogleInApp.billingDataSource.isConnected());
        assertSame(com.android.billingclient.BillingDataSource.getInstance(controller.get()), MyGoogleInApp.billingDataSource);
        // Killed processes are cleared so the check below sees only a kill made during destroy,
        // which also disconnects billing.
        ShadowProcess.clearKilledProcesses();
        controller.pause().stop().destroy();
        assertFalse(MyGoogleInApp.billingDataSource.isConnected());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aboutToQuitThenPauseEndsTheTask() {
        ActivityController<MyQtActivity> controller = launch();
        controller.pause().resume();
        // A pause without aboutToQuit leaves the activity running.
        assertFalse(controller.get().isFinishing());
        MyQtActivity.aboutToQuit();
        // After aboutToQuit, the pause finishes the activity, and the process is killed exactly
        // 4000 ms later: not at 3999 ms, but at 4000.
        ShadowProcess.clearKilledProcesses();
        controller.pause();
        assertTrue(controller.get().isFinishing());
        idleFor(3999);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        idleFor(1);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
