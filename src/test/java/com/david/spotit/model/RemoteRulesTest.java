/*
 * Exercises the multiplayer rules under Robolectric against the Firebase realtime database,
 * through the singleton ServerManager, the model classes and GameRemoteEngine. Each test signs in
 * first, writes fixture data under freshly made keys, calls the code under test, drains the main
 * looper so database callbacks run, and reads the stored result back. The signed-in uid, kept in
 * me, and ServerManager's state, such as the active game id, are shared by all calls within a
 * test.
 */
package com.david.spotit.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.game.ServerManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteRulesTest {
    private static final ServerManager SM = ServerManager.INSTANCE;
    private String me;

    /**
     * Runs before each test; idling lets sign-in finish so that getCurrentUser has a user whose
     * uid can be read.
     */
    @Before
    public void signIn() {
        SM.signInToFirebase(null);
        idle();
        me = SM.getCurrentUser().getUid();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static <T> T read(String path, Class<T> type) {
        // The task's result is taken at once, without waiting on it.
        return ref(path).orderByKey().get().getResult().getValue(type);
    }

    private static String fresh() {
        // nanoTime gives a different key on each call, keeping each test's games apart from those
        // of other tests in the shared database.
        return "t" + System.nanoTime();
    }

    private static Map<String, GameUserMeta> users(int n) {
        Map<String, GameUserMeta> users = new LinkedHashMap<>();
        // Keys u0, u1 and so on map to players U0, U1 and so on, each with the same second value
        // 2.
        for (int i = 0; i < n; i++) users.put("u" + i, new GameUserMeta("U" + i, 2L));
        return users;
    }

    private static long shared(List<Long> a, List<Long> b) {
        // Counts the ids in a that also appear in b.
        return a.stream().filter(b::contains).count();
    }

    @Test
    public void metadataJoinUpgradeEndScoreAndOwner() {
        // With six players in the create state one more can join, with seven none can, and in the
        // start state no one can join even with two.
        assertTrue(new GameMetadata(null, users(6), "create", null, null).canJoinAnotherPlayer());
        assertFalse(new GameMetadata(null, users(7), "create", null, null).canJoinAnotherPlayer());
        assertFalse(new GameMetadata(null, users(2), "start", null, null).canJoinAnotherPlayer());
        Map<String, GameUserMeta> users = users(1);
        users.put("old", null);
        users.put("older", new GameUserMeta("O", null));
        // A null entry or a user whose second value is null triggers no upgrade; only a user whose
        // value 3 exceeds the others' 2 does.
        assertFalse(new GameMetadata(null, users, null, null, null).needToUpgrade());
        users.put("newer", new GameUserMeta("N", 3L));
        assertTrue(new GameMetadata(null, users, null, null, null).needToUpgrade());
        // With no end score stored the default is 20, and a stored 5 replaces it.
        assertEquals(20, new GameMetadata().getEndGameScore());
        assertEquals(5, new GameMetadata(null, null, null, 5L, null).getEndGameScore());
        // ownedByMe compares the creator with the signed-in uid.
        assertTrue(new GameMetadata(me, null, null, null, null).ownedByMe());
        assertFalse(new GameMetadata("u0", null, null, null, null).ownedByMe());
    }

    @Test
    public void modelsSurviveTheFragmentArguments() {
        Map<String, GameUserMeta> meta = users(1);
        meta.put("gone", null);
        meta.put("nameless", new GameUserMeta(null, null));
        Map<String, GameUserState> state = new LinkedHashMap<>();
        state.put("u0", new GameUserState(4L, Arrays.asList(1L, null, 2L)));
        state.put("u1", new GameUserState(null, null));
        Bundle args = new Bundle();
        args.putParcelable("meta", new GameMetadata("u0", meta, "start", 7L, 123L));
        args.putParcelable("state", new GameState(state, Arrays.asList(5L, null, 6L)));
        args.putParcelable("empty", new GameMetadata());
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        parcel.setDataPosition(0);
        // The class loader lets the bundle recreate the model Parcelables when reading them back.
        Bundle back = parcel.readBundle(GameState.class.getClassLoader());
        assertEquals(args.getParcelable("meta"), back.getParcelable("meta"));
        assertEquals(args.getParcelable("state"), back.getParcelable("state"));
        assertEquals(new GameMetadata(), back.getParcelable("empty"));
    }

    @Test
    public void joinAddsTheUserOnceAndNeverAnEighth() {
        String id = fresh(), full = fresh();
        ref("meta/" + id).setValue(new GameMetadata("u0", users(1), "create", null, null));
        ref("meta/" + full).setValue(new GameMetadata("u0", users(7), "create", null, null));
        // Joining the same game twice must add me only once, and a game that already has seven
        // users must stay exactly as it was.
        SM.joinGame(id);
        SM.joinGame(id);
        SM.joinGame(full);
        idle();
        Map<String, GameUserMeta> joined = read("meta/" + id, GameMetadata.class).getUsers();
        assertEquals(2, joined.size());
        assertTrue(joined.containsKey(me));
        assertEquals(users(7), read("meta/" + full, GameMetadata.class).getUsers());
    }

    @Test
    public void iconClickScoresOnlyAgainstTheStateSeen() {
        String path = "state/" + fresh();
        // new Card(mine) shares one icon with mine, and new Card(mine, bobs) shares one icon with
        // each, so my card has exactly one icon on the main card.
        Card mine = new Card(), bobs = new Card(mine);
        List<Long> myIds = SM.cardToIconIds(mine), mainIds = SM.cardToIconIds(new Card(mine, bobs));
        Map<String, GameUserState> users = new LinkedHashMap<>();
        users.put(me, new GameUserState(0L, myIds));
        users.put("bob", new GameUserState(0L, SM.cardToIconIds(bobs)));
        GameState seen = new GameState(users, mainIds);
        ref(path).setValue(seen);
        long match = myIds.stream().filter(mainIds::contains).findFirst().get();
        long miss = myIds.stream().filter(i -> !mainIds.contains(i)).findFirst().get();
        // Drops the six-character state/ prefix to get the game id.
        String id = path.substring(6);

        // A wrong icon leaves the stored state unchanged.
        SM.onIconClicked(seen, id, miss);
        idle();
        assertEquals(seen, read(path, GameState.class));

        // Bob's stored score now differs from the state passed in, so my correct click against
        // that older view must not score.
        ref(path + "/users/bob/score").setValue(1L);
        SM.onIconClicked(seen, id, match);
        idle();
        assertEquals(0L, (long) read(path + "/users/" + me + "/score", Long.class));

        // Against the current stored state the click scores: my card becomes the old main card,
        // and the new main card shares one icon with it and one with Bob's card.
        SM.onIconClicked(read(path, GameState.class), id, match);
        idle();
        GameState after = read(path, GameState.class);
        GameUserState winner = after.getUsers().get(me);
        assertEquals(1L, (long) winner.getScore());
        assertEquals(mainIds, winner.getCard());
        assertEquals(1, shared(after.getMainCard(), mainIds));
        assertEquals(1, shared(after.getMainCard(), SM.cardToIconIds(bobs)));
    }

    @Test
    public void restartOnlyFromEndAndTheRestarterOwnsIt() {
        String path = "meta/" + fresh();
        ref(path).setValue(new GameMetadata("u0", users(2), "start", null, null));
        // substring(5) strips meta/; a restart while the game is in the start state changes
        // nothing.
        SM.restartGame(path.substring(5));
        idle();
        assertEquals(new GameMetadata("u0", users(2), "start", null, null), read(path, GameMetadata.class));
        // Once the state is end, restarting resets it to create and makes me the creator.
        ref(path + "/state").setValue("end");
        SM.restartGame(path.substring(5));
        idle();
        GameMetadata restarted = read(path, GameMetadata.class);
        assertEquals("create", restarted.getState());
        assertEquals(me, restarted.getCreator());
    }

    @Test
    public void creatingRemovesAtMostTwoGamesOlderThanAWeek() {
        long hour = TimeUnit.HOURS.toMillis(1);
        // The ids are placed around the one-week mark: the ages make three games 3, 2 and 1 hours
        // older than a week and the fourth 2 hours younger.
        long weekAgo = System.currentTimeMillis() - 1635335462676L - TimeUnit.DAYS.toMillis(7);
        long[] ages = {-3, -2, -1, 2};
        String[] ids = new String[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = String.valueOf(weekAgo + ages[i] * hour);
            ref("meta/" + ids[i]).setValue(new GameMetadata("u0", null, "end", null, null));
            ref("state/" + ids[i]).setValue(new GameState(null, Arrays.asList(1L)));
        }
        // The first creation removes the two oldest games, ids[0] and ids[1], both meta and state,
        // and keeps ids[2]; the second removes ids[2] and keeps ids[3], which is under a week old.
        create();
        assertNull(read("meta/" + ids[0], Object.class));
        assertNull(read("state/" + ids[1], Object.class));
        assertNull(read("meta/" + ids[1], Object.class));
        assertNotNull(read("meta/" + ids[2], Object.class));
        create();
        assertNull(read("meta/" + ids[2], Object.class));
        assertNotNull(read("meta/" + ids[3], Object.class));
    }

    private void create() {
        String active = SM.getActiveGameId();
        // A game left active by an earlier creation is started before the next one is created.
        if (active != null) {
            SM.startGame(active, new GameMetadata());
            idle();
        }
        SM.createNewGame();
        idle();
        assertNotNull(SM.getActiveGameId());
    }

    @Test
    public void stateUpdateScoresTheRiserWithMeFirst() {
        String id = fresh();
        Map<String, GameUserMeta> users = new LinkedHashMap<>();
        users.put("bob", new GameUserMeta("Bob", 2L));
        users.put(me, new GameUserMeta("Me", 2L));
        GameMetadata meta = new GameMetadata("bob", users, "start", 2L, null);
        ref("meta/" + id).setValue(meta);
        List<String> won = new ArrayList<>();
        GameRemoteEngine engine = new GameRemoteEngine(id, meta, state(0, 0), new GameEngine.GameEventsListener() {
            public void onClockTick(long minutes) {}
            public void onPlayerPenalty(int playerIndex, int dec) {}
            public void onPlayerWrong(int playerIndex, int wrong) {}
            public void onPlayerWonCard(boolean isWon, int playerIndex, int score) {
                won.add(isWon + " " + playerIndex + " " + score);
            }
            public void onGameEnd(int winner) {}
        }, new int[2]);
        // Bob comes first in the metadata, yet my name comes first here, so my index is 0 and
        // Bob's 1.
        assertArrayEquals(new String[]{"Me", "Bob"}, engine.getUserNames());
        // Each rise in a score reports that player and the new score once, and repeating the same
        // state reports nothing: three updates give two events.
        engine.setGameState(state(0, 1));
        engine.setGameState(state(1, 1));
        engine.setGameState(state(1, 1));
        assertEquals(Arrays.asList("false 1 1", "false 0 1"), won);
        // My score reaching the end score of 2 reports a game-ending win, which also writes end to
        // the stored metadata.
        engine.setGameState(state(2, 1));
        idle();
        assertEquals("true 0 2", won.get(2));
        assertEquals("end", read("meta/" + id + "/state", String.class));
        engine.onDestroy();
    }

    private GameState state(long myScore, long bobScore) {
        // Both players and the main card hold the same eight ids; only the scores vary between
        // states.
        List<Long> card = Arrays.asList(0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L);
        Map<String, GameUserState> users = new LinkedHashMap<>();
        users.put(me, new GameUserState(myScore, card));
        users.put("bob", new GameUserState(bobScore, card));
        return new GameState(users, card);
    }
}
