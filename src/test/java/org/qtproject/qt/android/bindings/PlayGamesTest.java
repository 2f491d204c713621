/*
 * Drives MyGooglePlayGameServices against the Play Games client classes and checks what it hands
 * to Qt through QtSide: login state, fetched and pushed saves, and dialogs. The service, the
 * clients and QtSide keep static state across tests, so logInAfresh sets the service's flags back
 * and each save test uses a slot name of its own. Calls answered through Tasks are followed by
 * idle() before their effect is checked.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt.android.bindings.AppStart.*;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.QtSide;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
    private MyQtActivity activity;

    /** Launches and logs in afresh, with the player signed in or not. */
    private void logInAfresh(boolean signedIn) {
        activity = launch().get();
        // These statics outlive a test, so they are set back before each login: signedIn picks
        // GamesSignInClient's answer, offline lets deletes succeed, and both save flags are
        // switched on.
        GamesSignInClient.signedIn = signedIn;
        SnapshotsClient.offline = false;
        MyGooglePlayGameServices.m_instance = null;
        MyGooglePlayGameServices.doCloudSave = true;
        MyGooglePlayGameServices.doFetchSaveAtConnect = true;
        MyGooglePlayGameServices.logIn();
        idle();
    }

    /** Signed in, with the fetch at connect done and its answer cleared. */
    private void signIn() {
        logInAfresh(true);
        // The login's own fetch of globalJSON is dropped, so fetchedSaves then holds only what the
        // test itself fetches.
        QtSide.fetchedSaves.clear();
    }

    private void push(String key, String data) {
        // Every push records progress 42 and played time 90_000, which
        // pushSaveCommitsTheTextAndProgress reads back from the kept metadata.
        MyGooglePlayGameServices.pushSave(key, data, 42, 90_000);
        idle();
    }

    private static String fetch(String key) {
        MyGooglePlayGameServices.fetchSave(key);
        idle();
        return QtSide.fetchedSaves.get(key);
    }

    private void assertStarted(String action, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
    }

    @Test
    public void logInConnectsAndFetchesTheGlobalSaveOnce() {
        logInAfresh(true);
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
        assertEquals(true, qt("isLoggedToGS"));
        // The fetch at connect is for the globalJSON key, and here it answers the empty text.
        assertEquals("", QtSide.fetchedSaves.get("globalJSON"));
        QtSide.fetchedSaves.clear();
        // With m_instance cleared, a second login still makes no fetch, so the once-only fetch is
        // tracked outside the instance.
        MyGooglePlayGameServices.m_instance = null;
        MyGooglePlayGameServices.logIn();
        idle();
        assertTrue("no second fetch at connect", QtSide.fetchedSaves.isEmpty());
    }

    @Test
    public void logInWhenSignedOutTellsQtThenTheNextLogInSignsIn() {
        logInAfresh(false);
        assertFalse(MyGooglePlayGameServices.isLoggedIn());
        assertEquals(false, qt("isLoggedToGS"));
        // Only GamesSignInClient.signIn sets signedIn back to true, so this second login must call
        // it to end up logged in.
        MyGooglePlayGameServices.logIn();
        idle();
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
        assertEquals(true, qt("isLoggedToGS"));
    }

    @Test
    public void pushSaveCommitsTheTextAndProgress() {
        signIn();
        push("slot1", "{\"level\":3}");
        assertEquals(true, QtSide.pushedSaves.get("slot1"));
        // This open succeeds only if the push closed slot1, because SnapshotsClient refuses to
        // open a snapshot that is still open.
        SnapshotMetadata kept = PlayGames.getSnapshotsClient(activity).open("slot1", false, 0).getResult().getData().getMetadata();
        assertEquals(42, kept.getProgressValue());
        assertEquals(90_000, kept.getPlayedTime());
    }

    @Test
    public void fetchSaveGivesBackThePushedText() {
        signIn();
        push("slot2", "{\"words\":[\"qt\"]}");
        assertEquals("{\"words\":[\"qt\"]}", fetch("slot2"));
        QtSide.fetchedSaves.clear();
        assertEquals("the snapshot is closed after a fetch", "{\"words\":[\"qt\"]}", fetch("slot2"));
    }

    @Test
    public void deleteSaveLeavesAnEmptySave() {
        signIn();
        push("slot3", "data");
        MyGooglePlayGameServices.deleteSave("slot3");
        idle();
        assertEquals("", fetch("slot3"));
        // A delete that fails, here for want of a network, is only logged.
        push("slot5", "kept");
        SnapshotsClient.offline = true;
        // No assertion follows, so the test fails only if the failed delete surfaces as an
        // exception.
        MyGooglePlayGameServices.deleteSave("slot5");
        idle();
    }

    @Test
    public void withoutCloudSaveTheSaveCallsDoNothing() {
        signIn();
        push("slot4", "kept");
        QtSide.pushedSaves.clear();
        MyGooglePlayGameServices.doCloudSave = false;
        // With doCloudSave off, this push, the delete and the fetch must all leave slot4
        // untouched, which the fetch after the flag is turned back on confirms.
        push("slot4", "other");
        MyGooglePlayGameServices.deleteSave("slot4");
        assertNull(fetch("slot4"));
        assertTrue(QtSide.pushedSaves.isEmpty());
        MyGooglePlayGameServices.doCloudSave = true;
        assertEquals("kept", fetch("slot4"));
    }

    @Test
    public void showLeaderboardStartsOneOrAll() {
        signIn();
        // LeaderboardsClient knows a leaderboard only once it has a score, so without this submit
        // the intent task would fail.
        MyGooglePlayGameServices.submitScore("best_words", 12);
        MyGooglePlayGameServices.showLeaderboard("best_words");
        idle();
        // peek leaves the start queued, so assertStarted can still take it and check its action
        // and request code.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals("best_words", started.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertStarted(LeaderboardsClient.SHOW_LEADERBOARD, 9004);
        MyGooglePlayGameServices.showLeaderboard("");
        idle();
        assertStarted(LeaderboardsClient.SHOW_ALL_LEADERBOARDS, 9004);
    }

    @Test
    public void showAchievementsStartsItsScreen() {
        signIn();
        MyGooglePlayGameServices.showAchievements();
        idle();
        assertStarted(AchievementsClient.SHOW_ACHIEVEMENTS, 9003);
    }

    @Test
    public void signedOutTheScreensShowAnOkDialog() {
        signIn();
        // isLoggedIn is set directly and no idle() follows, so the dialogs are raised at once and
        // no activity may start.
        MyGooglePlayGameServices.isLoggedIn = false;
        MyGooglePlayGameServices.showLeaderboard("best_words");
        MyGooglePlayGameServices.showAchievements();
        assertEquals(java.util.Arrays.asList("Hangman | Leaderboards | OK", "Hangman | Achievements | OK"), QtSide.dialogs);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownLeaderboardShowsTheErrorWithItsStatus() {
        signIn();
        // no_such_board has no score, so LeaderboardsClient fails the intent task with
        // DEVELOPER_ERROR, whose code 10 shows in the dialog beside the exception text.
        MyGooglePlayGameServices.showLeaderboard("no_such_board");
        idle();
        assertEquals(Collections.singletonList("Hangman | Leaderboards failed (status 10): "
                + "com.google.android.gms.common.api.ApiException: 10: Unknown leaderboard no_such_board | OK"), QtSide.dialogs);
    }

    @Test
    public void scoresAndAchievementsAreSentOnlyWhenSignedIn() {
        signIn();
        MyGooglePlayGameServices.submitScore("fastest", 30);
        MyGooglePlayGameServices.unLockAchivement("first_word");
        assertEquals(Long.valueOf(30), LeaderboardsClient.scores.get("fastest"));
        assertTrue(AchievementsClient.unlocked.contains("first_word"));
        MyGooglePlayGameServices.isLoggedIn = false;
        // Scores are merged by max, so 99 after 30 would have left 99; still reading 30 shows that
        // this submit never reached the client.
        MyGooglePlayGameServices.submitScore("fastest", 99);
        MyGooglePlayGameServices.unLockAchivement("second_word");
        assertEquals(Long.valueOf(30), LeaderboardsClient.scores.get("fastest"));
        assertFalse(AchievementsClient.unlocked.contains("second_word"));
    }
}
