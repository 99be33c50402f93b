/*
 * Runs a local game: deals cards, checks whether a clicked icon matches, and keeps scores,
 * penalties, wrong-click counts and a countdown. It also drives simulated players. Timed work goes
 * through one Handler as delayed messages (penalty countdowns, simulated wins, clock ticks), and
 * pausing cancels the last two. A seat with state 1 is a simulated player, and one with state 2
 * gets no card. Results reach the UI through GameEventsListener.
 */
package com.david.spotit.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.david.spotit.R;

import java.util.Arrays;

import app.util.Preferences;
import util.RandomUtil;
import app.sound.SoundPlayer;

public class GameEngine {
    static final boolean DEBUG_REMOTE_GAME = false;
    public static final boolean DEVELOPMENT_WIN_ALWAYS = false;

    public static final int LIVES_COUNT = 3;
    public final static int HARD_MIN_RIGHT_MOVE_TIME = 3 * 1000;
    public final static int HARD_MAX_RIGHT_MOVE_TIME = 12 * 1000;
    public final static int EASY_MIN_RIGHT_MOVE_TIME = 4 * 1000;
    public final static int EASY_MAX_RIGHT_MOVE_TIME = 18 * 1000;
    protected static final int PENALTY_SECONDS = 5;
    public static final String TAG = "GameEngine";

    protected GameEventsListener mGameEventsListener;
    protected int mGameEndScoreFactor = 1;
    protected Card mMainCard;
    protected Card[] mCards;
    protected int[] mPlayersScore;
    protected int[] mPlayersPenalty;
    protected int[] mPlayersWrong;
    protected int[] mPlayerStates;
    protected int mNumberOfMockedPlayers = 0;
    protected boolean mGamePaused = true;
    protected boolean mGameEnded = false;
    protected boolean mIs1On1Game;
    protected boolean mIsAnimating = false;
    protected long mTimeLeft;
    protected Challenge mChallenge;

    protected static final int PENALTY_MESSAGE = 10;
    protected static final int AUTOMATIC_PLAYER_MESSAGE = 20;
    protected static final int UPDATE_TIME_MESSAGE = 30;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so all messages run on that
     * thread; any exception is caught and printed.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {

                switch (msg.what) {
                    case AUTOMATIC_PLAYER_MESSAGE:
                        // Pick a random automatic player to win the card
                        int numberToSkip = RandomUtil.randomInt(mNumberOfMockedPlayers);
                        int playerIndex = 0;
                        for (; playerIndex < mPlayerStates.length; playerIndex++) {
                            if (mPlayerStates[playerIndex] == 1) {
                                if (numberToSkip <= 0) break;
                                numberToSkip--;
                            }
                        }

                        if (playerIndex < mPlayerStates.length) {
                            Log.d(TAG, "handleMessage AUTOMATIC_PLAYER_MESSAGE with playerIndex " + playerIndex);
                            onPlayerWonCard(playerIndex, -1);
                        }
                        break;
                    case PENALTY_MESSAGE:
                        playerIndex = msg.arg1;
                        Log.d(TAG, "handleMessage PENALTY_MESSAGE with playerIndex " + playerIndex);
                        // Each of the five delayed ticks queued by onPlayerWrong lowers the
                        // penalty by one.
                        mGameEventsListener.onPlayerPenalty(playerIndex, --mPlayersPenalty[playerIndex]);
                        break;
                    case UPDATE_TIME_MESSAGE:

                        // Each tick takes one second off and passes whole seconds to onClockTick;
                        // reaching zero ends the game with no winner (-1). Otherwise the next tick
                        // is queued.
                        mTimeLeft -= 1000;
                        Log.d(TAG, "handleMessage: UPDATE_TIME_MESSAGE with seconds = " + mTimeLeft);
                        if (mTimeLeft <= 0) {
                            GameEngine.this.setGameEnded(true);
                            mGameEventsListener.onClockTick(0);
                            mGameEventsListener.onGameEnd(-1);
                        }
                        else {
                            mGameEventsListener.onClockTick(mTimeLeft / 1000);
                            scheduleNextTimerTick();
                        }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public interface GameEventsListener {
        void onClockTick(long minutes);

        void onPlayerPenalty(int playerIndex, int dec);

        void onPlayerWrong(int playerIndex, int wrong);

        void onPlayerWonCard(boolean isWon, int playerIndex, int score);

        void onGameEnd(int winner);
    }

    public GameEngine(GameEventsListener listener, int[] playersStates, boolean is1On1Game) {
        mGameEventsListener = listener;
        mIs1On1Game = is1On1Game;
        mPlayerStates = playersStates;

        for (int playerIndex = 0; playerIndex < playersStates.length; playerIndex++) {
            if (playersStates[playerIndex] == 1) {
                mNumberOfMockedPlayers++;
            }
        }

        mPlayersScore = new int[playersStates.length];
        mPlayersPenalty = new int[playersStates.length];
        mPlayersWrong = new int[playersStates.length];
        mCards = new Card[playersStates.length];

        // A single seat means single-player mode, resumed from the challenge index stored in
        // preferences. setChallenge needs mPlayersScore, so the arrays come first; no tick runs
        // yet because mGamePaused starts true.
        if (playersStates.length == 1) {
            int challengeIndex = Preferences.getInt("singleModeChallengeIndex", 0);
            setChallenge(new Challenge(challengeIndex, true));
        }
        else {
            setChallenge(new Challenge());
        }
        fillCards();
    }

    /**
     * A lead of 4 or more by the best non-simulated score over the best simulated one selects the
     * easy range (4–18 s), else the hard range (3–12 s). One delay is drawn per simulated player
     * and the shortest kept; for example, scores 6 against 2 give easy.
     */
    protected long calculateSimulatedPlayerTimeToWinCard(int numberOfPlayers) {
        int maxOtherPlayersScore = 0;
        int maxSimulatedPlayersScore = 0;
        for (int i = 0; i < mPlayerStates.length; i++) {
            if (mPlayerStates[i] == 1) {
                maxSimulatedPlayersScore = Math.max(maxSimulatedPlayersScore, mPlayersScore[i]);
            }
            else {
                maxOtherPlayersScore = Math.max(maxOtherPlayersScore, mPlayersScore[i]);
            }
        }

        int minTime;
        int maxTime;

        if ((maxOtherPlayersScore - maxSimulatedPlayersScore) >= 4) {
            minTime = EASY_MIN_RIGHT_MOVE_TIME;
            maxTime = EASY_MAX_RIGHT_MOVE_TIME;
        } else {
            minTime = HARD_MIN_RIGHT_MOVE_TIME;
            maxTime = HARD_MAX_RIGHT_MOVE_TIME;
        }

        long minValue = Long.MAX_VALUE;

        for (int i = 0; i < numberOfPlayers; i++) {
            long value = RandomUtil.randomInRange(minTime, maxTime);
            if (minValue > value) {
                minValue = value;
            }
        }

        return minValue;
    }

    protected void fillCards() {
        // Each dealt card shares exactly one icon with every card dealt before it, since undealt
        // seats are still null. The main card then matches every player card once; 1-on-1 games
        // have none.
        for (int i = 0; i < mPlayerStates.length; i++) {
            if (mPlayerStates[i] != 2) {
                mCards[i] = (new Card(mCards));
            }
        }

        if (!mIs1On1Game) {
            mMainCard = new Card(mCards);
        }
    }

    public Challenge getChallenge() {
        return mChallenge;
    }

    public Card getMainCard() {
        return mMainCard;
    }

    public Card getPlayerCard(int i) {
        return mCards[i];
    }

    public int[] getPlayersScore() {
        return mPlayersScore;
    }

    public int getPlayersWrong(int playerIndex) {
        return mPlayersWrong[playerIndex];
    }

    public long getTimeLeft() {
        return mTimeLeft;
    }

    public int getWinner() {
        // In single-player mode the result is -1 once time ran out or all lives are used, else 0.
        if (mPlayersWrong.length == 1) {
            if (mTimeLeft <= 0 || mPlayersWrong[0] >= GameEngine.LIVES_COUNT) {
                return -1;
            } else {
                return 0;
            }
        }

        // Ties go to the lowest index because only a strictly higher score replaces max: [3,5,5]
        // gives 1.
        int max = 0;
        for (int i = 1; i < mPlayersScore.length; i++) {
            if (mPlayersScore[max] < mPlayersScore[i]) {
                max = i;
            }
        }

        return max;
    }

    public void goToNextPart() {
        setGameEnded(false);
        setChallenge(mChallenge.getNextPart());
    }

    public boolean isGameEnded() {
        return mGameEnded;
    }

    public boolean isGamePaused() {
        return mGamePaused;
    }

    public void onPlayerClickedIcon(int playerIndex, int iconIndex) {

        // Clicks are ignored while paused or animating; a player under penalty only hears a sound.
        if (mGamePaused) return;

        if (mIsAnimating) return;

        if (mPlayersPenalty[playerIndex] > 0) {
            SoundPlayer.getInstance().play(R.raw.banana);
            return;
        }

        Icon iconClicked = mCards[playerIndex].getIconAt(iconIndex);
        boolean foundInMainCard;
        // Find icon on main card
        if (mIs1On1Game) {
            // The 1-on-1 target is the other player's card, so this path assumes exactly two
            // seats.
            foundInMainCard = mCards[(playerIndex + 1) % 2].contains(iconClicked);
        }
        else {
            foundInMainCard = mMainCard.contains(iconClicked);
        }

        if (foundInMainCard) {
            onPlayerWonCard(playerIndex, iconClicked.getIdIndex());
        }
        else {
            onPlayerWrong(playerIndex);
        }
    }

    public void onPlayerWonCard(int playerIndex, int iconId) {
        // Nothing here queues a new simulated win, so scheduleNextAutomaticPlayerMove must be
        // called again for simulated players to keep playing.
        mHandler.removeMessages(AUTOMATIC_PLAYER_MESSAGE);

        if (mIs1On1Game) {
            mCards[playerIndex] = new Card(mCards[(playerIndex + 1) % 2]);
        }
        else {
            // The winner takes the main card, and a new main card is dealt against every player
            // card.
            mCards[playerIndex] = mMainCard;
            mMainCard = new Card(mCards);
        }

        mPlayersScore[playerIndex]++;
        // The round ends only when the score equals factor × target; the factor then grows, so
        // with target 3 play stops at 3 and again at 6.
        mGameEnded = mPlayersScore[playerIndex] == (mGameEndScoreFactor * mChallenge.getTarget());
        if (mGameEnded) {
            mGameEndScoreFactor++;
            setGamePaused(true);
        }

        mGameEventsListener.onPlayerWonCard(mGameEnded, playerIndex, mPlayersScore[playerIndex]);
        SoundPlayer.getInstance().play(R.raw.woo_ha_ha);
    }

    protected void onPlayerWrong(int playerIndex) {
        mPlayersPenalty[playerIndex] = PENALTY_SECONDS;
        mGameEventsListener.onPlayerPenalty(playerIndex, PENALTY_SECONDS);
        SoundPlayer.getInstance().play(R.raw.error_soft);
        SoundPlayer.vibrate(70);

        // These messages are not cancelled by pausing.
        for (int i = 1; i <= PENALTY_SECONDS; i++) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(PENALTY_MESSAGE, playerIndex, 0), i * 1000L);
        }

        mPlayersWrong[playerIndex]++;
        mGameEventsListener.onPlayerWrong(playerIndex, mPlayersWrong[playerIndex]);

        // Lives apply only with one seat: the third wrong click ends the game with no winner.
        if (mPlayersWrong.length == 1 && mPlayersWrong[playerIndex] >= GameEngine.LIVES_COUNT) {
            this.setGameEnded(true);
            mGameEventsListener.onGameEnd(-1);
        }
    }

    public void restartGame() {
        // Unpausing may queue a tick with the old time, but setChallenge below removes it and
        // resets the clock.
        setGameEnded(false);

        mGameEndScoreFactor = 1;

        for (int i = 0; i < mPlayersScore.length; i++) {
            mPlayersScore[i] = 0;
            mPlayersPenalty[i] = 0;
            mPlayersWrong[i] = 0;
        }
        // Penalty ticks still pending would count the cleared penalties below zero.
        mHandler.removeMessages(PENALTY_MESSAGE);

        setChallenge(mChallenge.restartLevel());
    }

    public void scheduleNextAutomaticPlayerMove() {
        Log.d(TAG, "scheduleNextAutomaticPlayerMove() called");
        if (mNumberOfMockedPlayers == 0) return;

        // Removing first keeps at most one simulated win pending; while paused only the removal
        // happens.
        mHandler.removeMessages(AUTOMATIC_PLAYER_MESSAGE);

        if (mGamePaused) return;

        mHandler.sendEmptyMessageDelayed(AUTOMATIC_PLAYER_MESSAGE, calculateSimulatedPlayerTimeToWinCard(mNumberOfMockedPlayers));
    }

    public void scheduleNextTimerTick() {

        Log.d(TAG, "scheduleNextTimerTick() called");

        mHandler.removeMessages(UPDATE_TIME_MESSAGE);

        if (mTimeLeft <= 0 || mGamePaused) return;

        // The default challenge has time 0, so it never ticks.
        if (mChallenge.getTimeToSolve() <= 0) return;

        mHandler.sendEmptyMessageDelayed(UPDATE_TIME_MESSAGE, 1000);
    }

    public void setAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
    }

    public void setChallenge(Challenge challenge) {
        mChallenge = challenge;
        // Scores, clock and end-score factor reset; penalties and wrong counts don't.
        mTimeLeft = challenge.getTimeToSolve();
        mGameEndScoreFactor = 1;
        for (int i = 0; i < mPlayersScore.length; i++) {
            mPlayersScore[i] = 0;
        }
        this.scheduleNextTimerTick();
    }

    public long setExtraTimeLeft() {
        // Adds seven seconds and returns the new time; no tick is queued here.
        return mTimeLeft += 7000;
    }

    public void setGameEnded(boolean gameEnded) {
        mGameEnded = gameEnded;
        setGamePaused(gameEnded);
    }

    public void setGamePaused(boolean gamePaused) {

        Log.d(TAG, "setGamePaused() called with: gamePaused = [" + gamePaused + "], this.mGamePaused = [" + mGamePaused + "]");
        // A repeat with the same value neither cancels nor queues anything.
        if (mGamePaused == gamePaused) return;

        mGamePaused = gamePaused;

        if (gamePaused) {
            mHandler.removeMessages(AUTOMATIC_PLAYER_MESSAGE);
            mHandler.removeMessages(UPDATE_TIME_MESSAGE);
        }
        else {
            scheduleNextAutomaticPlayerMove();
            scheduleNextTimerTick();
        }
    }

    @Override
    public String toString() {
        return "GameEngine{" +
                "mGameEndScoreFactor=" + mGameEndScoreFactor +
                ", mMainCard=" + mMainCard +
                ", mCards=" + Arrays.toString(mCards) +
                ", mPlayersScore=" + Arrays.toString(mPlayersScore) +
                ", mPlayersPenalty=" + Arrays.toString(mPlayersPenalty) +
                ", mPlayersWrong=" + Arrays.toString(mPlayersWrong) +
                ", mPlayerStates=" + Arrays.toString(mPlayerStates) +
                ", mNumberOfMockedPlayers=" + mNumberOfMockedPlayers +
                ", mGamePaused=" + mGamePaused +
                '}';
    }
}
