/*
 * Runs a networked game whose cards and scores come from a shared game state in Firebase Realtime
 * Database instead of being dealt locally. It listens on the game's state reference, rebuilds
 * cards and scores on each change, and reports card wins and game end through the base listener. A
 * correct click is sent to the server rather than applied, so local state changes only when the
 * server echoes it back. onDestroy must be called to stop listening.
 */
package com.david.spotit.model;

import android.util.Log;

import com.david.spotit.R;

import java.util.Map;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import app.game.ServerManager;
import app.sound.SoundPlayer;

public class GameRemoteEngine extends GameEngine implements ValueEventListener {
    public static final String TAG = "GameRemoteEngine";
    private GameState mGameState;
    private final GameMetadata mGameMetadata;
    private final String mGameId;
    private final String[] mUserIds;
    private final String[] mUserNames;
    com.google.firebase.database.DatabaseReference mGameStateReference;

    public GameRemoteEngine(String gameId, GameMetadata gameMetadata, GameState gameState, GameEventsListener listener, int[] playerState) {
        // The base constructor calls the empty fillCards override, so no cards are dealt locally;
        // the target then comes from the metadata.
        super(listener, playerState, false);
        Log.d(TAG, "GameRemoteEngine() called with: gameId = [" + gameId + "], gameMetadata = [" + gameMetadata + "], gameState = [" + gameState + "], gameEventsListener = [" + listener + "], playerState = [" + playerState + "]");

        mUserIds = new String[playerState.length];
        mUserNames = new String[playerState.length];

        mGameId = gameId;
        mGameMetadata = gameMetadata;
        mChallenge.setTarget(gameMetadata.getEndGameScore());

        Map<String, GameUserMeta> users = gameMetadata.getUsers();
        Object[] userIds = users.keySet().toArray();
        // Needs at least as many users in the metadata as player states; the local user is swapped
        // to index 0, so keys [a, me, b] give [me, a, b].
        for (int i = 0; i < mUserIds.length; i++) {
            String userId = userIds[i].toString();
            String userName = users.get(userId).getName();
            if (ServerManager.INSTANCE.getCurrentUser().getUid().equals(userId)) {
                // Makes sure current player is always with index 0
                mUserIds[i] = mUserIds[0];
                mUserIds[0] = userId;
                mUserNames[i] = mUserNames[0];
                mUserNames[0] = userName;
            } else {
                mUserIds[i] = userId;
                mUserNames[i] = userName;
            }
        }

        setGameState(gameState);

        // Observe game state changes
        mGameStateReference = ServerManager.INSTANCE.getGameStateRef(gameId);
        mGameStateReference.addValueEventListener(this);
    }

    @Override
    protected void fillCards() {
    }

    public String getGameId() {
        return mGameId;
    }

    public String[] getUserNames() {
        return mUserNames;
    }

    // DataListener

    @Override
    public void onCancelled(DatabaseError error) {
        Log.d(TAG, "state onCancelled() called with: error = [" + error + "]");

    }

    @Override
    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
        Log.d(TAG, "game state onDataChange() called with: snapshot = [" + snapshot + "]");
        GameState gameState = snapshot.getValue(GameState.class);
        if (gameState != null) {
            this.setGameState(gameState);
        }
    }
    // end of DataListener

    public void onDestroy() {
        this.mGameStateReference.removeEventListener(this);
    }

    @Override
    public void onPlayerWonCard(int playerIndex, int iconId) {
        // Only sends the icon id; scores and cards change when the new state arrives in
        // onDataChange.
        ServerManager.INSTANCE.onIconClicked(mGameState, mGameId, iconId);
    }

    public void setGameState(GameState gameState) {
        Log.d(TAG, "setGameState() called with: gameState = [" + gameState + "]");
        Map<String, GameUserState> users = gameState.getUsers();

        if (users == null) return;

        int winner = -1;
        int max = 0;
        boolean playerZeroReachedGamePoint = false;
        // A score above the stored one marks that seat as the card winner, the last such index if
        // several rose; missing users are skipped and a null score counts as 0.
        for (int idx = 0; idx < mUserIds.length; idx++) {
            GameUserState user = users.get(mUserIds[idx]);
            if (user == null) continue;

            Long score = user.getScore();
            if (score == null) score = 0L;

            if (score > mPlayersScore[idx]) {
                winner = idx;
                if (idx == 0) {
                    playerZeroReachedGamePoint = true;
                }
            }

            max = Math.max(max, score.intValue());

            mPlayersScore[idx] = score.intValue();
            mCards[idx] = new Card(user.getCard());
        }

        mMainCard = new Card(gameState.getMainCard());

        // Player 0 is preferred as winner when their score rose and their card is the very object
        // that was the previous state's main card, compared by reference.
        boolean jumpedAndWon = playerZeroReachedGamePoint && mGameState != null && users.get(mUserIds[0]).getCard() == mGameState.getMainCard();

        if (jumpedAndWon) winner = 0;

        if (winner >= 0) {
            mGameEnded = mPlayersScore[winner] == (mGameEndScoreFactor * mChallenge.getTarget());
            if (mGameEnded) {
                mGameEndScoreFactor++;
                setGamePaused(true);
                // Only the client whose local user won writes the end state to the server.
                if (winner == 0) {
                    ServerManager.INSTANCE.changeGameState(mGameId, "end", null);
                }
            }

            mGameEventsListener.onPlayerWonCard(mGameEnded, winner, mPlayersScore[winner]);
            SoundPlayer.getInstance().play(R.raw.woo_ha_ha);
        }

        // Stored last so the next update compares against this one.
        mGameState = gameState;
    }
}
