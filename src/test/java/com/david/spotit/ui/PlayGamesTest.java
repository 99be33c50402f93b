/*
 * Robolectric tests of Play Games sign-in as reached from the leaderboard button.
 * pressLeaderboard() taps the button, idles and returns the next activity started for a result.
 * Before sign-in that is the sign-in intent, and after it the leaderboard screen. signIn() answers
 * the sign-in request with RESULT_OK and a display name, then presses again. assertClients()
 * checks through reflection whether the activity's four private game clients are set.
 */
package com.david.spotit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.david.spotit.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.game.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private static IntentForResult pressLeaderboard(GameActivity activity) {
        activity.findViewById(R.id.show_leaderboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void assertSignInStarted(IntentForResult started) {
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(1652, started.requestCode);
    }

    private static IntentForResult signIn(GameActivity activity) {
        IntentForResult signIn = pressLeaderboard(activity);
        assertSignInStarted(signIn);
        // The result goes to the activity's result handler. The idle lets the clients be built
        // before the button is pressed again.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_NAME, "Ann"));
        shadowOf(Looper.getMainLooper()).idle();
        return pressLeaderboard(activity);
    }

    private static void assertClients(GameActivity activity, boolean built) {
        for (String client : new String[]{"playersClient", "leaderboardsClient", "eventsClient", "playGamesClient"}) {
            // The field name is the assertion message, so a failure says which client is wrong.
            assertEquals(client, built, ReflectionHelpers.getField(activity, client) != null);
        }
    }

    @Test
    public void signInConnectsAndLeaderboardOpens() {
        GameActivity activity = MenuTest.start();
        assertClients(activity, false);
        IntentForResult board = signIn(activity);
        assertClients(activity, true);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", board.intent.getAction());
        assertEquals(1654, board.requestCode);
        // After connecting, the activity logs its event count under the BaseGameActivity tag.
        assertTrue(ShadowLog.getLogsForTag("BaseGameActivity").stream().anyMatch(l -> l.msg.equals("number of events: 0")));
        GameActivity later = MenuTest.start();
        // A fresh activity goes straight to the leaderboard, so sign-in lasts beyond the activity
        // that made it.
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", pressLeaderboard(later).intent.getAction());
    }

    @Test
    public void cancelledSignInLeavesNoClients() {
        GameActivity activity = MenuTest.start();
        // A cancel is tried with both null and empty result data. Each leaves no clients, and the
        // next press asks for sign-in again.
        for (Intent data : new Intent[]{null, new Intent()}) {
            IntentForResult signIn = pressLeaderboard(activity);
            assertSignInStarted(signIn);
            shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, data);
            shadowOf(Looper.getMainLooper()).idle();
            assertClients(activity, false);
        }
        assertSignInStarted(pressLeaderboard(activity));
    }

    @Test
    public void levelIsSubmittedOnlyWhenSignedIn() {
        GameActivity activity = MenuTest.start();
        activity.submitNewLevel(90001);
        signIn(activity);
        activity.submitNewLevel(90002);
        // The leaderboard intent carries submitted scores as a long array keyed by the
        // leaderboard's id string. A level sent before sign-in is absent, and one sent after is
        // present.
        long[] scores = pressLeaderboard(activity).intent.getLongArrayExtra(activity.getString(R.string.leaderboard_single_mode_level));
        assertTrue(Arrays.stream(scores).anyMatch(s -> s == 90002));
        assertTrue(Arrays.stream(scores).noneMatch(s -> s == 90001));
    }

    @Test
    public void googleNameOnlyNamesAnUnnamedPlayer() {
        GameActivity activity = MenuTest.start();
        // Signs in to Firebase and clears the player name. The Google display name then fills it.
        ServerManager.INSTANCE.signInToFirebase(null);
        ServerManager.INSTANCE.updateNameForUser("");
        signIn(activity);
        assertEquals("Ann", ServerManager.INSTANCE.getPlayerName());
        // Once the player picks a name, a later start doesn't replace it with the Google name.
        ServerManager.INSTANCE.updateNameForUser("Captain Kid");
        MenuTest.start();
        assertEquals("Captain Kid", ServerManager.INSTANCE.getPlayerName());
    }
}
