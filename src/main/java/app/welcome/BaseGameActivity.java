/*
 * Signs the player in to Google Play Games and keeps the per-account game clients for subclasses.
 * onCreate builds signInClient, and every onResume then tries a silent sign-in. startSignInIntent
 * offers the interactive flow, whose answer returns through onActivityResult. Either path ends in
 * one of two places: onConnected, which creates the clients from the account and loads events, or
 * clearConnection, which nulls clients. The order matters: signInClient must exist before any
 * sign-in call, and eventsClient must be set before loadEvents runs.
 */
package app.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import c4.k_2;
import c4.q_2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.game.ServerManager;

/**
 * Base activity that signs in to Google Play Games services and holds the game clients.
 */
public class BaseGameActivity extends AppCompatActivity {
    private static final String TAG = "BaseGameActivity";

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 1652;

    // Request code used to show the leaderboards interface.
    private static final int RC_LEADERBOARD_UI = 1654;


    // Client used to sign in with Google APIs
    protected GoogleSignInClient signInClient;
    // Client variables
    protected PlayersClient playersClient;
    /**
     * Null until onConnected runs. clearConnection sets this back to null, so users must check for
     * null first, as showLeaderboards does.
     */
    protected LeaderboardsClient leaderboardsClient;
    /**
     * Set only in onConnected. loadEvents uses it without a null check, so loadEvents must not run
     * before a sign-in has succeeded.
     */
    protected EventsClient eventsClient;
    /**
     * Created in onConnected from the same account as the other clients, and set back to null by
     * clearConnection.
     */
    protected q_2 playGamesClient;

    /**
     * Called when we are connected to the Google APIs and can start interacting with the players
     * and leaderboards APIs.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "onConnected(): connected to Google APIs");

        // The Google display name is pushed to the server only for a signed-in user who has no
        // name yet. A null or empty display name is skipped, since TextUtils.isEmpty is true for
        // both.
        var serverManager = ServerManager.INSTANCE;
        if (serverManager.isUserSignedIn() && !serverManager.isPlayerNamed()) {
            var displayName = googleSignInAccount.getDisplayName();
            if (!TextUtils.isEmpty(displayName)) {
                serverManager.updateNameForUser(displayName);
            }
        }

        // Each client is tied to the account just signed in, so a later sign-in replaces all of
        // them.
        playersClient = Games.getPlayersClient(this, googleSignInAccount);
        leaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
        eventsClient = Games.getEventsClient(this, googleSignInAccount);
        playGamesClient = Games.d(this, googleSignInAccount);

        playGamesClient.e().addOnCompleteListener(new OnCompleteListener<k_2>() {
            @Override
            public void onComplete(Task<k_2> task) {
                if (task.isSuccessful()) {
                    k_2 buildInfo = task.getResult();
                    // The result is read but not used yet.
                    buildInfo.F();
                } else {
                    task.getException();
                }
            }
        });

        // Runs last, after eventsClient has been assigned above.
        loadEvents();
    }

    /**
     * Logs how many events the load returned and each event's name and value, then releases the
     * buffer. A failed load only prints the stack trace.
     */
    protected void loadEvents() {
        // Fetch events from the server as well as the cache.

        eventsClient
                .load(true)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<EventBuffer>>() {
                    @Override
                    public void onSuccess(AnnotatedData<EventBuffer> result) {
                        EventBuffer buf = result.get();

                        // With a null buffer the count stays 0, so the loop is skipped and release
                        // is not called.
                        int count = 0;
                        if (buf != null) {
                            count = buf.getCount();
                        }
                        Log.i(TAG, "number of events: " + count);

                        for (int i = 0; i < count; i++) {
                            Event event = buf.get(i);
                            Log.i(TAG, "event: " + event.getName() + " -> " + event.getValue());
                        }
                        // Releasing frees the buffer's data, so no Event read from it may be kept
                        // past this line.
                        if (buf != null) buf.release();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Clears the client variables.
     */
    protected void clearConnection() {
        Log.d(TAG, "onDisconnected()");

        // After this, showLeaderboards returns without doing anything until the next successful
        // sign-in.
        playersClient = null;
        leaderboardsClient = null;
        playGamesClient = null;
    }

    /**
     * Shows the leaderboards interface in an activity.
     */
    protected void showLeaderboards() {
        if (leaderboardsClient == null) {
            return;
        }
        leaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // onActivityResult only acts on RC_SIGN_IN, so the result coming back from
                        // the leaderboards screen is ignored.
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Tries to sign in without user interaction.
     */
    protected void signInSilently() {
        Log.d(TAG, "signInSilentlyToPlayServices()");
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops before the task completes.
        signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "signInSilentlyToPlayServices(): success");
                    onConnected(task.getResult());
                } else {
                    Log.d(TAG, "signInSilentlyToPlayServices(): failure", task.getException());
                    clearConnection();
                }
            }
        });
    }

    protected void startSignInIntent() {
        // The chosen account comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code is left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            var task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; the catch
                // then clears the clients.
                var account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                clearConnection();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs before onResume, so the sign-in client built below is ready when
        // signInSilently first uses it.
        super.onCreate(savedInstanceState);

        // Create the client used to sign in to Google services.
        signInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to the foreground retries the silent sign-in, which either refreshes the
        // clients or clears them.
        signInSilently();
    }
}
