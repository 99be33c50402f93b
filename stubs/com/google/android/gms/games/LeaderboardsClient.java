// Stand-in for Play Games' LeaderboardsClient.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    /** Submitted scores per leaderboard id, best first, kept for this process. */
    private static final Map<String, List<Long>> SCORES = new HashMap<>();

    LeaderboardsClient() {
    }

    /** The leaderboard screen: one long[] extra per leaderboard id, its scores best first. */
    public Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        for (Map.Entry<String, List<Long>> entry : SCORES.entrySet()) {
            intent.putExtra(entry.getKey(),
                    entry.getValue().stream().mapToLong(Long::longValue).toArray());
        }
        return Tasks.forResult(intent);
    }

    public void submitScore(String leaderboardId, long score) {
        List<Long> scores = SCORES.computeIfAbsent(leaderboardId, id -> new ArrayList<>());
        scores.add(score);
        scores.sort(Collections.reverseOrder());
    }
}
