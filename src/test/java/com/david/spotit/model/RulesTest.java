/*
 * Checks the local game rules under Robolectric: card generation, icon id mapping, challenge
 * levels, winners, penalties, end scores and robot pace. The engine helper builds an unpaused
 * GameEngine with one value per player and the listener logs every event into calls, so tests
 * compare exact event sequences. idle advances the main looper clock to fire the engine's timed
 * callbacks, such as the penalty countdown.
 */
package com.david.spotit.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /** Records the engine's calls as short strings. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Each event becomes a string such as penalty 1 5, so a whole sequence can be compared as one
     * list.
     */
    private final GameEngine.GameEventsListener listener = new GameEngine.GameEventsListener() {
        public void onClockTick(long seconds) { calls.add("tick " + seconds); }
        public void onPlayerPenalty(int player, int seconds) { calls.add("penalty " + player + " " + seconds); }
        public void onPlayerWrong(int player, int wrong) { calls.add("wrong " + player + " " + wrong); }
        public void onPlayerWonCard(boolean ended, int player, int score) { calls.add("won " + ended + " " + player + " " + score); }
        public void onGameEnd(int winner) { calls.add("end " + winner); }
    };

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private GameEngine engine(int... states) {
        GameEngine game = new GameEngine(listener, states, false);
        game.setGamePaused(false);
        return game;
    }

    private static int shared(Card a, Card b) {
        int n = 0;
        // Counts how many of a's icons appear anywhere on b.
        for (int i = 0; i < Card.NUMBER_OF_ICONS; i++) if (b.contains(a.getIconAt(i))) n++;
        return n;
    }

    /**
     * Returns the first position on card whose icon is on other when wanted is true, or is not on
     * it when wanted is false.
     */
    private static int index(Card card, Card other, boolean wanted) {
        int i = 0;
        while (other.contains(card.getIconAt(i)) != wanted) i++;
        return i;
    }

    @Test
    public void mergedCardsShareExactlyOneIconWithEachOther() {
        for (int round = 0; round < 300; round++) {
            Card[] cards = new Card[5];
            for (int i = 0; i < cards.length; i++) {
                // copyOf passes the first four slots, with those not yet built as null; each new
                // card must share exactly one icon with every earlier card, and indexOf must
                // return each icon's own position.
                cards[i] = new Card(Arrays.copyOf(cards, 4));
                for (int j = 0; j < i; j++) assertEquals(1, shared(cards[i], cards[j]));
                for (int k = 0; k < Card.NUMBER_OF_ICONS; k++)
                    assertEquals(k, cards[i].indexOf(cards[i].getIconAt(k)));
            }
        }
    }

    @Test
    public void listCardMapsIdsAndReplacesOutOfRangeOnes() {
        // Ids 0 to 58 stay in place, while -1, 59 and 1000 are out of range and become some valid
        // index, checked only by range.
        Card card = new Card(Arrays.asList(0L, 7L, 58L, 3L, -1L, 59L, 1000L, 12L));
        int[] expected = {0, 7, 58, 3, -1, -1, -1, 12};
        for (int i = 0; i < Card.NUMBER_OF_ICONS; i++) {
            int id = card.getIconAt(i).getIdIndex();
            if (expected[i] >= 0) assertEquals(expected[i], id);
            else assertTrue(id >= 0 && id < Icon.ICONS_RES.length);
        }
    }

    @Test
    public void challengeTargetTimeAndParts() {
        // Level 2 part 1 is index 7, matching three parts per level: 2 × 3 + 1 = 7, and
        // restartLevel returns to part 0, index 6, from part 1 or from part 2, index 8.
        Challenge c = new Challenge(2, 1);
        assertEquals(7, c.getChallengeIndex());
        assertEquals(3, c.getTarget());
        assertEquals(2700000 / 107 + 7000, c.getTimeToSolve());
        assertFalse(c.isLastLevelPart());
        assertTrue(c.getNextPart().isLastLevelPart());
        assertEquals(8, c.getNextPart().getChallengeIndex());
        assertEquals(6, c.restartLevel().getChallengeIndex());
        assertEquals(6, new Challenge(8).restartLevel().getChallengeIndex());
        assertEquals(37000, new Challenge(0).getTimeToSolve());
        assertEquals(4, new Challenge(9).getTarget());
        assertEquals(4000000 / 109 + 7000, new Challenge(9).getTimeToSolve());
        assertEquals(6, new Challenge(27).getTarget());

        // With the flag, index 5 reads as level 1 part 0, where the three-part split would give
        // part 2.
        Challenge single = new Challenge(5, true);
        assertEquals(1, single.getLevel());
        assertEquals(0, single.getLevelPart());
        assertEquals(3000000 / 105 + 7000, single.getTimeToSolve());

        Challenge none = new Challenge();
        assertEquals(Challenge.GAME_END_AT_SCORE, none.getTarget());
        assertEquals(0, none.getTimeToSolve());
        assertSame(none, none.getNextPart());
        assertSame(none, none.restartLevel());
        assertFalse(none.isLastLevelPart());
    }

    @Test
    public void winnerTiesGoToLowestSeatAndSingleNeedsTimeAndLives() {
        GameEngine game = engine(0, 0, 0, 0);
        // With all scores 0 seat 0 wins; the tie at 5 between seats 1 and 2 goes to seat 1, the
        // lower seat, and a 6 on seat 3 then wins outright.
        assertEquals(0, game.getWinner());
        System.arraycopy(new int[]{2, 5, 5, 1}, 0, game.getPlayersScore(), 0, 4);
        assertEquals(1, game.getWinner());
        game.getPlayersScore()[3] = 6;
        assertEquals(3, game.getWinner());

        GameEngine single = engine(0);
        // A single player still wins with one life left and gets -1 once wrong answers reach
        // LIVES_COUNT or the time left is 0.
        single.mPlayersWrong[0] = GameEngine.LIVES_COUNT - 1;
        assertEquals(0, single.getWinner());
        single.mPlayersWrong[0] = GameEngine.LIVES_COUNT;
        assertEquals(-1, single.getWinner());
        single.mPlayersWrong[0] = 0;
        single.mTimeLeft = 0;
        assertEquals(-1, single.getWinner());
    }

    @Test
    public void extraTimeAddsSevenSecondsToTheClock() {
        GameEngine single = engine(0);
        long left = single.getTimeLeft();
        // setExtraTimeLeft returns the new time left.
        assertEquals(left + 7000, single.setExtraTimeLeft());
        assertEquals(left + 7000, single.getTimeLeft());
    }

    @Test
    public void penaltyCountsDownAndBlocksClicksUntilZero() {
        GameEngine game = engine(0, 0, 0, 0);
        // Each pass is one wrong click by seat 1, repeated LIVES_COUNT times; in a four-seat game
        // running out of lives does not end the game.
        for (int wrong = 1; wrong <= GameEngine.LIVES_COUNT; wrong++) {
            calls.clear();
            game.onPlayerClickedIcon(1, index(game.getPlayerCard(1), game.getMainCard(), false));
            assertEquals(Arrays.asList("penalty 1 5", "wrong 1 " + wrong), calls);
            // After 4999 ms the countdown has ticked from 5 to 1, and clicks during it, right or
            // wrong, give no score and no event.
            idle(4999);
            game.onPlayerClickedIcon(1, index(game.getPlayerCard(1), game.getMainCard(), true));
            game.onPlayerClickedIcon(1, index(game.getPlayerCard(1), game.getMainCard(), false));
            assertEquals(Arrays.asList("penalty 1 5", "wrong 1 " + wrong, "penalty 1 4", "penalty 1 3",
                    "penalty 1 2", "penalty 1 1"), calls);
            // The last millisecond of the 5000 reaches 0 and unblocks clicks.
            idle(1);
            assertEquals("penalty 1 0", calls.get(6));
        }
        assertFalse(game.isGameEnded());
        game.onPlayerClickedIcon(1, index(game.getPlayerCard(1), game.getMainCard(), true));
        // Only seat 1's final correct click scored.
        assertArrayEquals(new int[]{0, 1, 0, 0}, game.getPlayersScore());
    }

    @Test
    public void gameEndsAtEachMultipleOfTarget() {
        GameEngine game = engine(0, 0);
        for (int restart = 0; restart < 2; restart++) {
            // Each call adds one point to seat 1; the 20th ends and pauses the game with a won
            // true event.
            for (int i = 0; i < 19; i++) game.onPlayerWonCard(1, -1);
            assertFalse(game.isGameEnded());
            game.onPlayerWonCard(1, -1);
            assertTrue(game.isGameEnded());
            assertTrue(game.isGamePaused());
            assertEquals("won true 1 20", calls.get(calls.size() - 1));
            // restartGame zeroes the scores, so the next end comes at 20 again.
            game.restartGame();
            assertArrayEquals(new int[2], game.getPlayersScore());
        }
        for (int i = 0; i < 20; i++) game.onPlayerWonCard(0, -1);
        // Clearing the ended flag without restarting keeps seat 0 at 20, so play continues until
        // 40, the next multiple of the target.
        game.setGameEnded(false);
        for (int i = 0; i < 19; i++) game.onPlayerWonCard(0, -1);
        assertFalse(game.isGameEnded());
        game.onPlayerWonCard(0, -1);
        assertTrue(game.isGameEnded());
        assertEquals("won true 0 40", calls.get(calls.size() - 1));
    }

    /** Asserts that every draw falls within min..max and that the draws reach beyond reach. */
    private static void assertPace(GameEngine game, int min, int max, int reach) {
        boolean reached = false;
        for (int i = 0; i < 400; i++) {
            long time = game.calculateSimulatedPlayerTimeToWinCard(1);
            assertTrue(time + "", time >= min && time <= max);
            // When min is the hard minimum the draws must dip below reach, otherwise they must
            // rise above it.
            reached |= min == GameEngine.HARD_MIN_RIGHT_MOVE_TIME ? time < reach : time > reach;
        }
        assertTrue(reached);
    }

    @Test
    public void robotsSlowDownWhenAnotherPlayerLeadsByFour() {
        GameEngine game = engine(0, 1, 1, 2);
        // With scores 0, 1, 1, 2 and then 8, 5, 1, 0 seat 1 trails the leader by fewer than four,
        // so times stay within 3000 to 12000 ms; at 9 against 5 the leader is four ahead and the
        // range becomes 4000 to 18000 ms.
        assertPace(game, 3000, 12000, 4000);
        System.arraycopy(new int[]{8, 5, 1, 0}, 0, game.getPlayersScore(), 0, 4);
        assertPace(game, 3000, 12000, 4000);
        game.getPlayersScore()[0] = 9;
        assertPace(game, 4000, 18000, 12000);
    }
}
