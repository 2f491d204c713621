/*
 * Shared helpers that start the app the way the launcher does and drive the main looper. launch
 * clears the QtSide collections and MyQtActivity.isAboutToQuit left by earlier tests. It then
 * draws the splash, checks that its intent targets MyQtActivity and launches it with that intent.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.qtproject.qt.android.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts the app as Android does, from the launcher activity; Robolectric keeps static state. */
final class AppStart
{
    static ActivityController<MySplashScreenActivity> splash() {
        return Robolectric.buildActivity(MySplashScreenActivity.class).setup();
    }

    /** The splash's first frame (Robolectric renders none), then its 40 ms delay. */
    static Intent drawSplash(MySplashScreenActivity splash) {
        splash.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        idleFor(40);
        return shadowOf(splash).getNextStartedActivity();
    }

    static ActivityController<MyQtActivity> launch() {
        QtSide.properties.clear();
        QtSide.dialogs.clear();
        QtSide.fetchedSaves.clear();
        QtSide.pushedSaves.clear();
        MyQtActivity.isAboutToQuit = false;
        Intent intent = drawSplash(splash().get());
        assertEquals(MyQtActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyQtActivity.class, intent).setup();
    }

    /**
     * idle runs only the tasks already due, without moving the clock; idleFor advances the clock
     * so delayed posts fire.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null for a property the Qt side was never sent.
     */
    static Object qt(String property) {
        return QtSide.properties.get(property);
    }
}
