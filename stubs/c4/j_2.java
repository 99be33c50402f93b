// Stand-in for Play Games' leaderboards client (shrunk name).
package c4;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class j_2 {
    /** Submitted scores per leaderboard id, best first, kept for this process. */
    private static final Map<String, List<Long>> SCORES = new HashMap<>();

    j_2() {
    }

    /** The leaderboard screen: one long[] extra per leaderboard id, its scores best first. */
    public Task<Intent> a() {
        Intent intent = new Intent("c4.SHOW_LEADERBOARDS");
        for (Map.Entry<String, List<Long>> entry : SCORES.entrySet()) {
            intent.putExtra(entry.getKey(),
                    entry.getValue().stream().mapToLong(Long::longValue).toArray());
        }
        return Tasks.forResult(intent);
    }

    public void c(String leaderboardId, long score) {
        List<Long> scores = SCORES.computeIfAbsent(leaderboardId, id -> new ArrayList<>());
        scores.add(score);
        scores.sort(Collections.reverseOrder());
    }
}
