package org.qtproject.qt.android.bindings;

import com.example.hangman.R;

/**
 * Resource ids used by the bindings, from the app's generated R class.
 */
public class AppResources
{
    public static class Drawables
    {
        public static final int NOTIFICATION_ICON = R.drawable.notification_icon;
    }

    public static class Strings
    {
        /** Formatted with the details, the status code and the exception, in that order. */
        public static final int ERROR_FORMAT = R.string.error_format;
        public static final int OK = R.string.ok;
        public static final int LEADERBOARDS_TITLE = R.string.leaderboards_title;
        public static final int ACHIEVEMENTS_TITLE = R.string.achievements_title;
    }
}
