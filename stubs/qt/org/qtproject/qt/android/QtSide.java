package org.qtproject.qt.android;

import org.qtproject.qt.android.bindings.MyGooglePlayGameServices;
import org.qtproject.qt.android.bindings.MyQtActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Qt native side (the game's C++/QML, not in this repository). Listed as a
 * Robolectric shadow in robolectric.properties, it receives every native call of MyQtActivity
 * (and, through Games, of MyGooglePlayGameServices) as the game would: it keeps what arrived and
 * prints one line for each call.
 */
@Implements(MyQtActivity.class)
public class QtSide extends ShadowActivity
{
    /** App properties by name, last value kept. */
    public static final Map<String, Object> properties = new HashMap<>();
    /** OK dialogs asked for, as "title | message | button". */
    public static final List<String> dialogs = new ArrayList<>();
    public static final Map<String, String> fetchedSaves = new HashMap<>();
    public static final Map<String, Boolean> pushedSaves = new HashMap<>();
    public static int bannerClicks = 0;
    public static int rewardedCompletions = 0;

    private static void arrived(String call) {
        System.out.println("Qt side <- " + call);
    }

    private static void setProperty(String propName, Object value) {
        properties.put(propName, value);
        arrived(propName + " = " + value);
    }

    @Implementation
    protected static void setAppProperty_Int(String propName, int value) {
        setProperty(propName, value);
    }

    @Implementation
    protected static void setAppProperty_Bool(String propName, boolean value) {
        setProperty(propName, value);
    }

    @Implementation
    protected static void setAppProperty_Float(String propName, float value) {
        setProperty(propName, value);
    }

    @Implementation
    protected static void setAdBannerClicked() {
        bannerClicks++;
        arrived("setAdBannerClicked()");
    }

    @Implementation
    protected static void setAdRewardedCompleted() {
        rewardedCompletions++;
        arrived("setAdRewardedCompleted()");
    }

    @Implementation
    protected static void setShowOkDialogFor(String title, String message, String button) {
        dialogs.add(title + " | " + message + " | " + button);
        arrived("setShowOkDialogFor(" + dialogs.get(dialogs.size() - 1) + ")");
    }

    @Implements(MyGooglePlayGameServices.class)
    public static class Games
    {
        @Implementation
        protected static void setFetchSaveReady(String key, String data) {
            fetchedSaves.put(key, data);
            arrived("setFetchSaveReady(" + key + ", \"" + data + "\")");
        }

        @Implementation
        protected static void setPushSaveReady(String key, boolean isSaveSuccess) {
            pushedSaves.put(key, isSaveSuccess);
            arrived("setPushSaveReady(" + key + ", " + isSaveSuccess + ")");
        }
    }
}
