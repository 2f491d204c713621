package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play Games Services v2 (not served), answering through real Tasks. Unlocked ids are
 * kept; the intent names the screen it stands for.
 */
public class AchievementsClient
{
    public static final String SHOW_ACHIEVEMENTS = "stand-in.games.SHOW_ACHIEVEMENTS";
    public static final Set<String> unlocked = new HashSet<>();

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(SHOW_ACHIEVEMENTS));
    }

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }
}
