package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games Services v2 (not served), answering through real Tasks. A leaderboard
 * exists once a score was submitted to it; the best score is kept. The intents name the screen
 * they stand for.
 */
public class LeaderboardsClient
{
    public static final String SHOW_LEADERBOARD = "stand-in.games.SHOW_LEADERBOARD";
    public static final String SHOW_ALL_LEADERBOARDS = "stand-in.games.SHOW_ALL_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    /** Best score by leaderboard id. */
    public static final Map<String, Long> scores = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!scores.containsKey(leaderboardId)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Unknown leaderboard " + leaderboardId)));
        }
        return Tasks.forResult(new Intent(SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(SHOW_ALL_LEADERBOARDS));
    }

    public void submitScore(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }
}
