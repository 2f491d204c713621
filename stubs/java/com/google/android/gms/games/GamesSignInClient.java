package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play Games Services v2 (not served), answering through real Tasks. The player is
 * signed in, as Play Games v2 signs a returning player in on its own; only a test's own call sets
 * signedIn to false.
 */
public class GamesSignInClient
{
    public static boolean signedIn = true;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
