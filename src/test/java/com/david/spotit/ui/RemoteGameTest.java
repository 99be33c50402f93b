/*
 * Robolectric tests of online games, run against FirebaseDatabase and the ServerManager singleton.
 * game() seeds meta/<id> with users and a state. ownerWithBob() creates a game through the welcome
 * screen, reads its code from the instructions text and adds a second user. playing() joins a
 * seeded game by invite link and starts it through ServerManager. Tests drive the welcome and game
 * fragments, then check the database with read(). start() tears down any earlier activity first,
 * and the @After method does the same after each test.
 */
package com.david.spotit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.david.spotit.R;
import com.david.spotit.model.Card;
import com.david.spotit.model.GameMetadata;
import com.david.spotit.model.GameRemoteEngine;
import com.david.spotit.model.GameState;
import com.david.spotit.model.GameUserMeta;
import com.google.android.gms.ads.rewarded.FailingRewardAd;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.game.ServerManager;
import app.welcome.BaseRewardAdFragment;
import app.welcome.ScoreFragment;

@RunWith(RobolectricTestRunner.class)
public class RemoteGameTest {
    private static final int[] ICONS = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6, R.id.icon7, R.id.icon8};
    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    /**
     * code is the current game id. bob is the first user key written by game(), used to change
     * another player's score.
     */
    private String code, bob;

    @After
    public void close() {
        // Tears down the activity so the next start() or test begins with a fresh one. The idle
        // runs work posted during teardown.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    private static <T> T read(String path, Class<T> type) {
        // Takes the result straight from get() without waiting, so the task must already be
        // complete when it returns.
        return FirebaseDatabase.getInstance().getReference(path).orderByKey().get().getResult().getValue(type);
    }

    private static String uid() {
        return ServerManager.INSTANCE.getCurrentUser().getUid();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private void start(Intent intent) {
        close();
        controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private View welcome() {
        // The welcome screen is found by fragment tag. getView() is null until its view exists.
        return activity.getSupportFragmentManager().findFragmentByTag("WelcomeRemoteFragment").getView();
    }

    private View openRemote() {
        start(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.game_mode_remote_radiobutton).performClick();
        click(activity.findViewById(R.id.fragment_container), R.id.start_button);
        return welcome();
    }

    private View openLink(String id) {
        String link = RuntimeEnvironment.getApplication().getString(R.string.website_link);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link + id)));
        return welcome();
    }

    private View join(String id) {
        View screen = openRemote();
        // Chooses join, continues to code entry, enters the id, then continues again to look the
        // game up.
        click(screen, R.id.join_game_radiobutton);
        click(screen, R.id.continue_button);
        ((EditText) screen.findViewById(R.id.gameIdEditText)).setText(id);
        click(screen, R.id.continue_button);
        return screen;
    }

    private String game(String state, Long end, int players) {
        // nanoTime keeps game and user keys unique across tests that share the database.
        String id = "t" + System.nanoTime();
        Map<String, GameUserMeta> users = new LinkedHashMap<>();
        for (int i = 0; i < players; i++) users.put("u" + System.nanoTime(), new GameUserMeta("P" + i, 2L));
        // LinkedHashMap keeps insertion order, so this is the first user, P0, who is also set as
        // creator.
        bob = users.keySet().iterator().next();
        put("meta/" + id, new GameMetadata(bob, users, state, end, null));
        return id;
    }

    private View ownerWithBob() {
        View screen = openRemote();
        click(screen, R.id.continue_button);
        // Splits the instructions string around its %1$s placeholder and cuts the code from
        // between prefix and suffix. With "Code: %1$s now" and shown "Code: t12 now", substring(6,
        // 13 - 4) gives "t12".
        String[] around = string(R.string.instructions_new_created_game2).split("%1\\$s");
        String shown = text(screen, R.id.instructions_textview);
        code = shown.substring(around[0].length(), shown.length() - around[1].length());
        // Writes a second user straight into the game's metadata, so the owner has someone to play
        // with.
        put("meta/" + code + "/users/u" + System.nanoTime(), new GameUserMeta("Bob", 2L));
        click(screen, R.id.continue_button);
        return screen;
    }

    private RemoteGameFragment playing(Long end) {
        // Seeds a one-user game whose end value is passed through. The invite link then joins this
        // device as a second player.
        code = game("create", end, 1);
        openLink(code);
        // the owner's client starts it
        ServerManager.INSTANCE.startGame(code, read("meta/" + code, GameMetadata.class));
        // Leaves time for the start countdown before the game fragment is read.
        idleFor(5000);
        return (RemoteGameFragment) activity.getSupportFragmentManager().findFragmentByTag(GameFragment.FRAGMENT_TAG);
    }

    private static void clickMatch(RemoteGameFragment fragment) {
        Card mine = fragment.game.getPlayerCard(0);
        int i = 0;
        while (!fragment.game.getMainCard().contains(mine.getIconAt(i))) i++;
        fragment.getView().findViewById(R.id.player_card).findViewById(ICONS[i]).performClick();
    }

    @Test
    public void newGameShowsItsCode() {
        View screen = ownerWithBob();
        GameMetadata meta = read("meta/" + code, GameMetadata.class);
        assertEquals(uid(), meta.getCreator());
        assertEquals("create", meta.getState());
        // A fresh game belongs to this user, stays in create, and shows the status that asks the
        // owner for a reward.
        assertTrue(text(screen, R.id.gameStatusTextView).startsWith(string(R.string.game_to_join_status_owner_need_reward)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_button).getVisibility());
        click(screen, R.id.shareGameButton);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text contains the website link plus the code, and the code alone is copied to
        // the clipboard.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(string(R.string.website_link) + code));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void joinsByCodeAndByInviteLink() {
        String id = game("create", null, 1);
        View screen = join(id);
        assertTrue(read("meta/" + id, GameMetadata.class).getUsers().containsKey(uid()));
        assertTrue(text(screen, R.id.gameStatusTextView).startsWith(string(R.string.game_to_join_status_joiner)));
        id = game("create", null, 1);
        screen = openLink(id);
        // An invite link fills the id field and joins without further clicks.
        assertEquals(id, text(screen, R.id.gameIdEditText));
        assertTrue(read("meta/" + id, GameMetadata.class).getUsers().containsKey(uid()));
    }

    @Test
    public void ownerStartsAfterTheReward() {
        View screen = ownerWithBob();
        // The first click earns the reward: the button turns to play and the status to ready. The
        // second click starts the game.
        click(screen, R.id.start_button);
        ImageButton start = screen.findViewById(R.id.start_button);
        assertEquals(R.drawable.play, shadowOf(start.getDrawable()).getCreatedFromResId());
        assertTrue(text(screen, R.id.gameStatusTextView).startsWith(string(R.string.game_to_join_status_owner_ready)));
        click(screen, R.id.start_button);
        assertEquals("start", read("meta/" + code + "/state", String.class));
        // Starting writes state/<code> with the same users as the metadata and opens a
        // RemoteGameFragment.
        assertEquals(read("meta/" + code, GameMetadata.class).getUsers().keySet(),
                read("state/" + code, GameState.class).getUsers().keySet());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(GameFragment.FRAGMENT_TAG) instanceof RemoteGameFragment);
    }

    @Test
    public void withoutARewardAdTheOwnerIsReadyAtOnce() throws Exception {
        View screen = ownerWithBob();
        Field ad = BaseRewardAdFragment.class.getDeclaredField("rewardAd");
        ad.setAccessible(true);
        // Clears the static rewardAd field. Without an ad the first click only makes the owner
        // ready, and the game stays in create until the second.
        ad.set(null, null);
        click(screen, R.id.start_button);
        assertEquals("create", read("meta/" + code + "/state", String.class));
        click(screen, R.id.start_button);
        assertEquals("start", read("meta/" + code + "/state", String.class));
    }

    @Test
    public void aRewardAdThatFailsToShowIsReplaced() throws Exception {
        View screen = ownerWithBob();
        Field ad = BaseRewardAdFragment.class.getDeclaredField("rewardAd");
        ad.setAccessible(true);
        // The ad set here is used for the first owner's click. A second owner screen must still
        // reach the play icon after one click.
        ad.set(null, new FailingRewardAd());
        click(screen, R.id.start_button);
        screen = ownerWithBob();
        click(screen, R.id.start_button);
        ImageButton start = screen.findViewById(R.id.start_button);
        assertEquals(R.drawable.play, shadowOf(start.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clickWinsThroughTheServerAndAStaleClickIsDropped() {
        RemoteGameFragment fragment = playing(null);
        String state = "state/" + ((GameRemoteEngine) fragment.game).getGameId();
        // Main card before the click. After a matching click this user's server score is 1, their
        // card becomes the old main card, and a new main card is dealt.
        List<Long> oldMain = read(state, GameState.class).getMainCard();
        clickMatch(fragment);
        idle();
        GameState won = read(state, GameState.class);
        assertEquals(1L, (long) won.getUsers().get(uid()).getScore());
        assertEquals(oldMain, won.getUsers().get(uid()).getCard());
        assertFalse(oldMain.equals(won.getMainCard()));
        assertEquals(1, fragment.game.getPlayersScore()[0]);

        // Lets the next-card animation end, so next_main_card is gone before the second click.
        idleFor(2000);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.next_main_card).getVisibility());
        clickMatch(fragment);
        // Another player's score changes before this click is processed. Afterwards this user's
        // server score is still 1 and both local scores read 1, so the click didn't count while
        // the other update did.
        put(state + "/users/" + bob + "/score", 1L);
        idle();
        assertEquals(1L, (long) read(state + "/users/" + uid() + "/score", Long.class));
        assertEquals(1, fragment.game.getPlayersScore()[0]);
        assertEquals(1, fragment.game.getPlayersScore()[1]);
    }

    @Test
    public void gameEndsAtTheMetaScoreAndRestartsWithTheSameCode() {
        // An end value of 1 ends the game at a score of 1, so one win moves the metadata to end.
        RemoteGameFragment fragment = playing(1L);
        clickMatch(fragment);
        idleFor(2000);
        assertEquals("end", read("meta/" + code + "/state", String.class));
        ScoreFragment score = (ScoreFragment) fragment.getChildFragmentManager().findFragmentByTag(ScoreFragment.TAG);
        // Continue resets the same game to create with this user as creator, and the welcome
        // screen shows the same code.
        click(score.getView(), R.id.continue_button);
        GameMetadata meta = read("meta/" + code, GameMetadata.class);
        assertEquals("create", meta.getState());
        assertEquals(uid(), meta.getCreator());
        assertEquals(code, text(welcome(), R.id.gameIdEditText));
    }

    @Test
    public void nameChangeSkipsABlankName() {
        View screen = openRemote();
        EditText name = screen.findViewById(R.id.nameEditText);
        // Makes sure the name field is editable before typing.
        if (!name.isEnabled()) click(screen, R.id.editNameButton);
        String before = ServerManager.INSTANCE.getCurrentUser().getDisplayName();
        name.setText("  ");
        // A blank name closes editing and keeps the old display name.
        click(screen, R.id.editNameButton);
        assertFalse(name.isEnabled());
        assertEquals(before, ServerManager.INSTANCE.getCurrentUser().getDisplayName());
        click(screen, R.id.editNameButton);
        String newName = "Ann" + System.nanoTime();
        name.setText(" " + newName + " ");
        click(screen, R.id.editNameButton);
        // Surrounding spaces are trimmed before the name is saved.
        assertEquals(newName, ServerManager.INSTANCE.getCurrentUser().getDisplayName());
    }

    @Test
    public void fullEndedAndUnknownGamesCannotBeJoined() {
        // Seven users block joining, as does an ended game. An unknown id raises a not-found
        // toast.
        View screen = join(game("create", null, 7));
        assertTrue(text(screen, R.id.gameStatusTextView).startsWith(string(R.string.game_to_join_cannot_7_players)));
        screen = join(game("end", null, 2));
        assertTrue(text(screen, R.id.gameStatusTextView).startsWith(string(R.string.game_to_join_cannot_ended)));
        join("t" + System.nanoTime());
        assertEquals(string(R.string.game_to_join_not_found), ShadowToast.getTextOfLatestToast());
        // An id such as "a.b" leaves the status empty and continue still enabled.
        screen = join("a.b");
        assertEquals("", text(screen, R.id.gameStatusTextView));
        assertTrue(screen.findViewById(R.id.continue_button).isEnabled());
    }
}
