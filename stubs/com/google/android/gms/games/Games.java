// Stand-in for Play Games' Games: clients bound to the signed-in account. d() keeps its shrunk
// name, as the c4 client it gives does.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import c4.q_2;

public final class Games {
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
        return new EventsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity,
            GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static q_2 d(Activity activity, GoogleSignInAccount account) {
        return new q_2(account);
    }
}
