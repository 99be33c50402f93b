/*
 * Robolectric tests that play the local game modes (single, one-on-one and multiplayer) through
 * the real setup menu and game screen. start() picks a mode, clicks seats, presses start and hands
 * back the running GameFragment. click() then taps an icon that does or doesn't match, found
 * through icon(), and idles the main looper so each animation finishes. Assertions read engine
 * state through f.game and the views, and score() fetches the result dialog. The clock moves only
 * when a test idles, so every wait is an explicit idle call.
 */
package com.david.spotit.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.david.spotit.R;
import com.david.spotit.model.Card;
import com.david.spotit.model.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.Preferences;
import app.welcome.FullScreenToast;
import app.welcome.ScoreFragment;

@RunWith(RobolectricTestRunner.class)
public class LocalGamesTest {
    /**
     * Indexed like Card.getIconAt. An index from icon() therefore picks the view to tap on a card
     * layout.
     */
    private static final int[] ICONS = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4,
            R.id.icon5, R.id.icon6, R.id.icon7, R.id.icon8};
    private static final int SINGLE = R.id.game_mode_single_radiobutton;
    private static final int ONE_ON_ONE = R.id.game_mode_1on1_radiobutton;
    private static final int MULTI = R.id.game_mode_multiplayer_radiobutton;
    /**
     * Index 0 is the lower panel and index 1 the upper one, so PANELS[seat] lines up with seats 0
     * and 1 in the one-on-one tests.
     */
    private static final int[] PANELS = {R.id.player_panel_down, R.id.player_panel_up};
    /**
     * Set by start(). The recreate test needs the controller, and other tests use activity for
     * strings and system services.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    /**
     * Advances the paused main looper's clock by ms and runs every task due by then, including
     * delayed posts and animation frames. idle(0) runs only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Starts a game from the menu: mode, seat clicks, start. Idling runs animations to their end,
     * so the clock passes the countdown's 4 s.
     */
    private GameFragment start(int mode, int... seats) {
        controller = Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // Runs pending main-thread work so the setup fragment's radio buttons exist before they
        // are looked up.
        idle(0);
        ((RadioButton) activity.findViewById(mode)).setChecked(true);
        // Each click moves a seat one step through its cycle. Passing an id twice moves it two
        // steps, which the multiplayer test uses to disable seats.
        for (int seat : seats) activity.findViewById(seat).performClick();
        // Uptime at the start click, kept so the elapsed time can be checked once the game runs.
        long clicked = SystemClock.uptimeMillis();
        activity.findViewById(R.id.start_button).performClick();
        idle(0);
        GameFragment f = (GameFragment) activity.getSupportFragmentManager().findFragmentByTag(GameFragment.FRAGMENT_TAG);
        assertFalse(f.game.isGamePaused());
        // A gap of at least 4000 ms shows the full countdown ran before the game was unpaused.
        assertTrue(SystemClock.uptimeMillis() - clicked >= 4000);
        return f;
    }

    /** The seat's icon index that the card to match holds (wanted) or not. */
    private static int icon(GameFragment f, int seat, boolean wanted) {
        // With a main card the seat matches against it. When there is none, the other seat's card
        // (1 - seat) is used, which pairs seats 0 and 1.
        Card other = f.game.getMainCard() != null ? f.game.getMainCard() : f.game.getPlayerCard(1 - seat);
        int i = 0;
        while (other.contains(f.game.getPlayerCard(seat).getIconAt(i)) != wanted) i++;
        return i;
    }

    private static void click(GameFragment f, int panel, int seat, boolean right) {
        f.requireView().findViewById(panel).findViewById(ICONS[icon(f, seat, right)]).performClick();
        // 700 ms lets the hit or miss animation and the card swap finish before the next assertion
        // or click.
        idle(700);
    }

    /**
     * Each id is looked up inside the view found for the one before it. This separates views that
     * share an id, such as score_textview in different panels.
     */
    private static String text(View root, int... path) {
        for (int id : path) root = root.findViewById(id);
        return ((TextView) root).getText().toString();
    }

    private static ScoreFragment score(GameFragment f) {
        // The dialog lives in GameFragment's child fragment manager. A null result means no dialog
        // is showing.
        return (ScoreFragment) f.getChildFragmentManager().findFragmentByTag(ScoreFragment.TAG);
    }

    /** Sets the seat one card short of the target, wins that card and returns the score dialog. */
    private static ScoreFragment winTo(GameFragment f, int panel, int seat, int target) {
        // Writes into the array getPlayersScore returns, so this relies on it being the engine's
        // own array. With target 20 the seat is set to 19, and one right click brings it to 20.
        f.game.getPlayersScore()[seat] = target - 1;
        click(f, panel, seat, true);
        return score(f);
    }

    private static String hint(ScoreFragment s, int button) {
        // Returns the newest toast, so the long click must raise a toast for the hint to be read.
        s.requireView().findViewById(button).performLongClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void singlePlayerWinsCardsAndLosesLives() {
        GameFragment f = start(SINGLE);
        View v = f.requireView();
        int target = f.game.getChallenge().getTarget();
        click(f, R.id.player_card, 0, true);
        assertEquals(1, f.game.getPlayersScore()[0]);
        // The single-player panel counts cards still needed, not cards won: after one win it reads
        // target - 1.
        assertEquals(String.valueOf(target - 1), text(v, R.id.score_panel_player, R.id.score_textview));

        // A miss hides life3 first, vibrates for 70 ms and shows a stop counter starting at 5.
        click(f, R.id.player_card, 0, false);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.life3).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.life2).getVisibility());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(70, shadowOf(vibrator).getMilliseconds());
        assertEquals(View.VISIBLE, v.findViewById(R.id.stop_textview).getVisibility());
        assertEquals("5", text(v, R.id.score_panel_player, R.id.stop_textview));
        // A right click during the stop penalty doesn't score, so the score stays 1.
        click(f, R.id.player_card, 0, true);
        assertEquals(1, f.game.getPlayersScore()[0]);
        // Together with the click's 700 ms, this passes 5 s and clears the stop overlay.
        idle(4300);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.stop_textview).getVisibility());

        click(f, R.id.player_card, 0, false);
        // Waits out the penalty from the second miss so the third miss counts, hides the last life
        // and ends the level lost.
        idle(5000);
        click(f, R.id.player_card, 0, false);
        assertEquals(View.INVISIBLE, v.findViewById(R.id.life1).getVisibility());
        assertEquals(activity.getString(R.string.score_fragment_you_lose),
                text(score(f).requireView(), R.id.winner_arrow_textview));
    }

    @Test
    public void singlePlayerClockEndsLevelLost() {
        GameFragment f = start(SINGLE);
        long time = f.game.getChallenge().getTimeToSolve();
        // The level clock runs from unpause, not from the start click. For a time of 60000 ms,
        // 57000 ms in there is no dialog yet, and one more 4000 ms step passes the limit by 1000
        // ms.
        idle(time - 3000);
        assertNull(score(f));
        idle(4000);
        assertEquals("00:00", text(f.requireView(), R.id.countdown_textview));
        assertEquals(activity.getString(R.string.score_fragment_you_lose),
                text(score(f).requireView(), R.id.winner_arrow_textview));
    }

    @Test
    public void singlePlayerPartLevelsUpAndLastPartWinsLevel() {
        // Saved before start so the game opens at challenge index 1.
        Preferences.putInt("singleModeChallengeIndex", 1);
        GameFragment f = start(SINGLE);
        List<String> toasts = new ArrayList<>();
        // Registered after start, so only toasts created later are caught. false keeps it to
        // fragments of the activity's own manager, not child managers.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment t, View v, Bundle state) {
                if (t instanceof FullScreenToast) toasts.add(text(v, R.id.text));
            }
        }, false);
        int target = f.game.getChallenge().getTarget();
        for (int i = 0; i < target; i++) click(f, R.id.player_card, 0, true);
        // Finishing the first part gives exactly one level-up toast and no dialog. The index moves
        // from 1 to 2 and the score resets to 0.
        assertEquals(Arrays.asList("Level up, keep going!"), toasts);
        assertNull(score(f));
        assertEquals(2, f.game.getChallenge().getChallengeIndex());
        assertEquals(0, f.game.getPlayersScore()[0]);

        target = f.game.getChallenge().getTarget();
        for (int i = 0; i < target; i++) click(f, R.id.player_card, 0, true);
        assertEquals(activity.getString(R.string.score_fragment_you_win),
                text(score(f).requireView(), R.id.winner_arrow_textview));
        // Winning the last part saves the next index, 3, for later games.
        assertEquals(3, Preferences.getInt("singleModeChallengeIndex", 0));
    }

    @Test
    public void singlePlayerWinAfterTheViewIsRecreatedMovesTheNewView() {
        GameFragment f = start(SINGLE);
        click(f, R.id.player_card, 0, true);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Detach and attach destroy and rebuild the fragment's view while the fragment and its
        // game live on. The next click therefore has to reach the new view.
        fragments.beginTransaction().detach(f).commitNow();
        fragments.beginTransaction().attach(f).commitNow();
        f.requireView().findViewById(R.id.player_card).findViewById(ICONS[icon(f, 0, true)]).performClick();
        // Checked before idling, while the win animation is running on the rebuilt view.
        assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.next_main_card).getVisibility());
        idle(700);
        assertEquals(2, f.game.getPlayersScore()[0]);
    }

    @Test
    public void recreatedActivityKeepsTheRunningGame() {
        start(ONE_ON_ONE);
        // Rebuilds the activity. The controller then hands back the new instance, and the game
        // fragment is restored into its container.
        controller.recreate();
        activity = controller.get();
        // Gives the restored game time to leave any pause before the assertions.
        idle(4000);
        GameFragment f = (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertFalse(f.game.isGamePaused());
        click(f, PANELS[0], 0, true);
        assertArrayEquals(new int[]{1, 0}, f.game.getPlayersScore());
    }

    @Test
    public void oneOnOneSharedIconScoresUntilTwenty() {
        GameFragment f = start(ONE_ON_ONE);
        // Seat 1 plays on the upper panel. In this mode the score panel shows cards won, so it
        // reads 1.
        click(f, PANELS[1], 1, true);
        assertArrayEquals(new int[]{0, 1}, f.game.getPlayersScore());
        assertEquals("1", text(f.requireView(), R.id.score_panel_up, R.id.score_textview));
        // 19 wins take seat 0 to 19 with no dialog. The twentieth ends the game.
        for (int i = 0; i < 19; i++) click(f, PANELS[0], 0, true);
        assertNull(score(f));
        click(f, PANELS[0], 0, true);
        assertArrayEquals(new int[]{20, 1}, f.game.getPlayersScore());
        assertTrue(f.game.isGameEnded());
        assertNotNull(score(f));
    }

    @Test
    public void oneOnOneRobotWinsCardsByItself() {
        // One click on the upper seat turns it into a robot, so only the robot plays.
        GameFragment f = start(ONE_ON_ONE, R.id.player_up);
        // With no human clicks for 12.7 s, the robot must win at least one card. The exact count
        // depends on its timing, so only a lower bound is checked.
        idle(12700);
        assertEquals(0, f.game.getPlayersScore()[0]);
        assertTrue(f.game.getPlayersScore()[1] >= 1);
    }

    @Test
    public void multiplayerHidesDisabledSeatsAndScoresClicks() {
        // Two clicks each take the left and right seats to disabled. Their panels are hidden, yet
        // the score array still has four entries.
        GameFragment f = start(MULTI, R.id.player_left, R.id.player_left, R.id.player_right, R.id.player_right);
        View v = f.requireView();
        for (int id : new int[]{R.id.player_panel_left, R.id.score_panel_left, R.id.player_panel_right, R.id.score_panel_right})
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.player_panel_up).getVisibility());
        click(f, R.id.player_panel_up, 1, true);
        assertArrayEquals(new int[]{0, 1, 0, 0}, f.game.getPlayersScore());
        assertEquals("1", text(v, R.id.score_panel_up, R.id.score_textview));
    }

    @Test
    public void multiplayerContinuePlaysOnToForty() {
        GameFragment f = start(MULTI);
        // Seat 2 plays the left panel. Winning to 20 shows the dialog.
        ScoreFragment s = winTo(f, R.id.player_panel_left, 2, 20);
        s.requireView().findViewById(R.id.continue_button).performClick();
        idle(0);
        assertNull(score(f));
        assertFalse(f.game.isGamePaused());
        // After continue the bar is raised: a 21st card neither ends the game nor shows a dialog.
        click(f, R.id.player_panel_left, 2, true);
        assertNull(score(f));
        assertFalse(f.game.isGameEnded());
        assertNotNull(winTo(f, R.id.player_panel_left, 2, 40));
        // The game ends again at 40.
        assertArrayEquals(new int[]{0, 0, 40, 0}, f.game.getPlayersScore());
    }

    @Test
    public void backDialogContinuesRestartsAndExits() {
        GameFragment f = start(ONE_ON_ONE);
        String[] options = activity.getResources().getStringArray(R.array.game_back_popup_options);
        // Walks every option of the back popup in order, with one win before each back press.
        for (int option = 0; option < options.length; option++) {
            click(f, PANELS[0], 0, true);
            activity.onBackPressed();
            idle(0);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // The list item at each position must equal the resource array entry, so the dialog
            // order follows the resource.
            assertEquals(options[option], d.getListView().getAdapter().getItem(option));
            d.getListView().performItemClick(null, option, option);
            idle(0);
            assertFalse(d.isShowing());
            // Option 0 keeps playing: one win before back plus one after gives {2, 0}. Option 1
            // restarts with all scores at 0.
            if (option == 0) {
                click(f, PANELS[0], 0, true);
                assertArrayEquals(new int[]{2, 0}, f.game.getPlayersScore());
            } else if (option == 1) {
                assertArrayEquals(new int[2], f.game.getPlayersScore());
                assertEquals("0", text(f.requireView(), R.id.score_panel_down, R.id.score_textview));
            }
        }
        // The last option is expected to leave the game for the setup menu.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GameSetupFragment);
    }

    @Test
    public void scoreDialogSharesShownScoresAndRestarts() {
        GameFragment f = start(MULTI);
        ScoreFragment s = winTo(f, R.id.player_panel_down, 0, 20);
        String shown = text(s.requireView(), R.id.names_scores_textview);
        // The lower seat won with 20. Its line opens the shown text and ends in a newline.
        assertTrue(shown, shown.startsWith(activity.getString(R.string.player_down_name) + ": 20\n"));
        s.requireView().findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share chooser wraps an ACTION_SEND intent whose text equals exactly what the dialog
        // shows.
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));

        s.requireView().findViewById(R.id.restart_button).performClick();
        idle(0);
        assertNull(score(f));
        // Restart clears all four scores and resumes play.
        assertArrayEquals(new int[4], f.game.getPlayersScore());
        assertFalse(f.game.isGamePaused());
    }

    @Test
    public void scoreDialogBackLeavesToMenu() {
        GameFragment f = start(ONE_ON_ONE);
        ScoreFragment s = winTo(f, PANELS[0], 0, 20);
        // A back key-down alone leaves the dialog up. Only the matching key-up leaves to the menu.
        s.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertNotNull(score(f));
        s.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GameSetupFragment);
    }

    @Test
    public void scoreDialogLongPressHints() {
        ScoreFragment s = winTo(start(MULTI), R.id.player_panel_down, 0, 20);
        assertEquals(activity.getString(R.string.score_long_press_share), hint(s, R.id.share_button));
        assertEquals(activity.getString(R.string.score_long_press_continue), hint(s, R.id.continue_button));
        assertEquals(activity.getString(R.string.score_long_press_restart), hint(s, R.id.restart_button));

        GameFragment f = start(SINGLE);
        // Each miss is followed by 5000 ms so the stop penalty doesn't swallow the next miss.
        // LIVES_COUNT misses end the level lost.
        for (int i = 0; i < GameEngine.LIVES_COUNT; i++) {
            click(f, R.id.player_card, 0, false);
            idle(5000);
        }
        s = score(f);
        // After a single-player loss the buttons change meaning: continue hints at restart, and
        // restart hints at the leaderboard.
        assertEquals(activity.getString(R.string.score_long_press_restart), hint(s, R.id.continue_button));
        assertEquals(activity.getString(R.string.score_long_press_single_leaderboard), hint(s, R.id.restart_button));
    }

    @Test
    public void scoreDialogContinueAfterWonLevelGoesToNextLevel() {
        Preferences.putInt("singleModeChallengeIndex", 1);
        GameFragment f = start(SINGLE);
        // The first winTo finishes the part at index 1, moving to index 2. The second finishes the
        // last part and opens the dialog.
        winTo(f, R.id.player_card, 0, f.game.getChallenge().getTarget());
        ScoreFragment s = winTo(f, R.id.player_card, 0, f.game.getChallenge().getTarget());
        assertEquals(activity.getString(R.string.score_long_press_single_win), hint(s, R.id.continue_button));
        s.requireView().findViewById(R.id.continue_button).performClick();
        idle(0);
        assertNull(score(f));
        // Continue after a won level moves to index 3 with the score at 0 and the game running.
        assertEquals(3, f.game.getChallenge().getChallengeIndex());
        assertEquals(0, f.game.getPlayersScore()[0]);
        assertFalse(f.game.isGamePaused());
    }
}
