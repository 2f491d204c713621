package org.qtproject.qt.android.bindings;

/**
 * Build-time switches read by MyQtActivity and MyFyber.
 */
public class MyConstants
{
    /** MyQtActivity keeps the screen on while it is shown. */
    public static final boolean DO_REQUIRE_KEEP_SCREEN_ON = true;
    /** Ads start only after MyCMP has the player's consent. */
    public static final boolean DO_CHECK_FOR_CONSENT = true;
}
