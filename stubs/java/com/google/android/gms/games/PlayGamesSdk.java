package com.google.android.gms.games;

import android.content.Context;

/* Stand-in for Play Games Services v2 (not served): see SnapshotsClient and GamesSignInClient. */
public class PlayGamesSdk
{
    /** Nothing to set up in the stand-in. */
    public static void initialize(Context context) {
    }
}
