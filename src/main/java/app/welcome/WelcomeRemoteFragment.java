/*
 * Lets a player either create a remote game or join one by code, then watches that game's metadata
 * in the Firebase Realtime Database until play can begin. The radio group picks create or join.
 * The first continue tap locks that choice and, for create, asks ServerManager for a new game. The
 * second tap resolves the game code and attaches this fragment as a value listener on the metadata
 * reference. onDataChange joins the game when there is room and shows its status; once a member
 * sees state "start", gameStateListener watches the game state and swaps in RemoteGameFragment,
 * while the owner must earn a reward from the base class's ad before the start button sends a
 * start.
 */
package app.welcome;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.david.spotit.R;
import com.david.spotit.managers.MyApplication;
import com.david.spotit.model.GameMetadata;
import com.david.spotit.model.GameState;
import com.david.spotit.model.GameUserMeta;
import com.david.spotit.ui.GameActivity;
import com.david.spotit.ui.RemoteGameFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import app.game.ServerManager;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;

import text.TextValidator;

import app.sound.SoundPlayer;

import util.ToastHelper;

import java.util.Map;

/**
 * The fragment serves as its own click, radio-change, ServerManager action and metadata value
 * listener, so "this" is what gets registered and removed in each of those places.
 */
public class WelcomeRemoteFragment extends BaseRewardAdFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ServerManager.GameActionListener, ValueEventListener {
    EditText gameIdEditText;
    EditText nameEditText;

    /**
     * gameRef is the game-state reference watched by gameStateListener and joinGameRef is the
     * metadata reference watched by this fragment; both are kept so onDestroy can detach them.
     */
    DatabaseReference gameRef, joinGameRef;
    ImageButton startButton, editNameButton, shareGameButton;
    /**
     * Set on the second continue tap and reused for joining, for the game-state reference and for
     * RemoteGameFragment.
     */
    String gameCode;
    /**
     * Latest metadata snapshot, compared with each new one to detect an added player and passed to
     * startGame.
     */
    GameMetadata game;
    RadioGroup optionsRadioGroup;
    TextView gameStatusTextView, instructionsTextView;
    View gameIdContainer;
    Button continueButton;
    /**
     * Set only by onRewardGranted and never cleared here, so one reward unlocks the start button
     * for the rest of this fragment's life.
     */
    private boolean ownerReady = false; // indicates whether owner done all the needed to start the game

    /**
     * The mode comes from whether the radio group is enabled: enabled means the player is still
     * choosing, and disabled means continue was tapped once. For example, choosing join and
     * tapping continue disables the group, so this shows the game id field, focuses it and swaps
     * in the second join instructions.
     */
    private void refreshUi() {
        final boolean newCreatedGame = isNewGameChecked();

        instructionsTextView.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);

        if (optionsRadioGroup.isEnabled()) {
            instructionsTextView.setText(newCreatedGame ? R.string.instructions_new_created_game1 : R.string.instructions_join_game1);
            shareGameButton.setVisibility(View.GONE);
            gameIdContainer.setVisibility(View.GONE);
            gameIdEditText.setVisibility(View.GONE);
        } else {
            // Once the choice is locked, name editing is hidden and the field shows the name
            // ServerManager holds.
            editNameButton.setVisibility(View.GONE);
            nameEditText.setText(ServerManager.INSTANCE.getPlayerName());
            nameEditText.setEnabled(false);
            shareGameButton.setVisibility(newCreatedGame ? View.VISIBLE : View.GONE);
            gameIdContainer.setVisibility(newCreatedGame ? View.GONE : View.VISIBLE);
            gameIdEditText.setVisibility(newCreatedGame ? View.GONE : View.VISIBLE);

            if (newCreatedGame) {
                String newGameCode = ServerManager.INSTANCE.getActiveGameId();

                // The id can still be null while createNewGame is pending; onGameCreated calls
                // refreshUi again, which replaces this placeholder with the real id.
                if (newGameCode == null) newGameCode = getString(R.string.instructions_new_created_game_processing_game_id);

                instructionsTextView.setText(getString(R.string.instructions_new_created_game2, newGameCode));
            } else {
                gameIdEditText.requestFocus();
                instructionsTextView.setText(R.string.instructions_join_game2);
            }
        }
    }

    private boolean isNewGameChecked() {
        // With no button checked the id is -1, which counts as join.
        return optionsRadioGroup.getCheckedRadioButtonId() == R.id.new_game_radiobutton;
    }

    /**
     * instance factory methods
     */
    public static WelcomeRemoteFragment newInstance() {
        return new WelcomeRemoteFragment();
    }

    /**
     * Builds a fragment that joins the given game as soon as its view is created.
     */
    public static WelcomeRemoteFragment newInstanceWithCode(String code) {
        final WelcomeRemoteFragment welcomeRemoteFragment = newInstance();
        final Bundle bundle = new Bundle();
        // The "code" key is read back in onViewCreated to join that game automatically.
        bundle.putString("code", code);
        welcomeRemoteFragment.setArguments(bundle);
        return welcomeRemoteFragment;
    }

    /**
     * Message precedence: an ended game wins, then the cannot-join case (the "create"-state text
     * when the game is still being set up, otherwise the started text), then owner or joiner
     * status. The upgrade note and the users list are appended after it. For example, a non-member
     * who cannot be added to a game in state "create" arrives here with remoteGameAlreadyStarted
     * true and gets the first of those two texts.
     */
    private void showGameStatus(com.david.spotit.model.GameMetadata gameMetaData, boolean remoteGameAlreadyStarted) {
        // show game details
        String gameStatus;

        if ("end".equals(gameMetaData.getState())) {
            gameStatus = getString(R.string.game_to_join_cannot_ended);
        } else if (remoteGameAlreadyStarted) {
            gameStatus = getString(
                    "create".equals(gameMetaData.getState()) ? R.string.game_to_join_cannot_7_players : R.string.game_to_join_cannot_started
            );
        } else {
            if (gameMetaData.ownedByMe()) {
                gameStatus = getString(ownerReady ? R.string.game_to_join_status_owner_ready :
                        R.string.game_to_join_status_owner_need_reward);
            } else {
                gameStatus = getString(R.string.game_to_join_status_joiner);
            }
        }

        if (gameMetaData.needToUpgrade()) {
            gameStatus = gameStatus + "\n" + getString(R.string.game_to_join_need_upgrade);
        }

        gameStatus += "\n\n" + gameMetaData.usersListString();

        gameStatusTextView.setText(gameStatus);
    }

    /**
     * The icon shows what the next tap does: send while editing, edit otherwise. Turning editing
     * off shows the radio group again; turning it on leaves the group as it is.
     */
    private void setNameEditable(boolean editable) {
        nameEditText.setEnabled(editable);
        editNameButton.setImageResource(editable ? android.R.drawable.ic_menu_send : android.R.drawable.ic_menu_edit);

        if (!editable) {
            // if cancel name editing
            optionsRadioGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getContext();

        // onDataChange reads getCurrentUser().getUid() without a null check, so it depends on a
        // signed-in user being present by then.
        if (!ServerManager.INSTANCE.isUserSignedIn()) ServerManager.INSTANCE.signInToFirebase(null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_welcome_remote, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are detached only when the fragment itself is destroyed, which is why each
        // database callback first checks getActivity().
        if (joinGameRef != null) joinGameRef.removeEventListener(this);

        if (gameRef != null) gameRef.removeEventListener(gameStateListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onGameStarted(boolean success) {
        // The result may arrive after getActivity() has become null; then nothing is updated.
        if (getActivity() == null) return;

        if (!success) {
            // onClick disabled the button when it sent the start, so a failed start re-enables it
            // for another try.
            startButton.setEnabled(true);

            ServerManager.INSTANCE.showError();
        }
    }

    /**
     * @param isSuccess true for created game successfully, false otherwise
     */
    @Override
    public void onGameCreated(boolean isSuccess) {
        Log.d("WelcomeRemoteFragment", "onGameCreated() called with: isSuccess = [" + isSuccess + "]");
        // refreshUi now puts the created game's id, or the placeholder if it is still null, into
        // the instructions.
        refreshUi();
    }

    @Override
    public void onRewardAdDismissed() {
        // Only when a reward was granted does closing the ad switch the icon to play and redraw
        // the status with the owner-ready text.
        if (ownerReady) {
            startButton.setImageResource(R.drawable.play);
            showGameStatus(game, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // ServerManager callbacks reach this fragment only between onStart and onStop.
        ServerManager.INSTANCE.onActionListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ServerManager.INSTANCE.removeActionListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        startButton = view.findViewById(R.id.start_button);
        gameStatusTextView = view.findViewById(R.id.gameStatusTextView);
        continueButton = view.findViewById(R.id.continue_button);
        shareGameButton = view.findViewById(R.id.shareGameButton);
        instructionsTextView = view.findViewById(R.id.instructions_textview);
        gameIdEditText = view.findViewById(R.id.gameIdEditText);
        gameIdContainer = view.findViewById(R.id.gameIdEditTextContainer);
        optionsRadioGroup = view.findViewById(R.id.remote_options_radiogroup);
        nameEditText = view.findViewById(R.id.nameEditText);
        editNameButton = view.findViewById(R.id.editNameButton);

        optionsRadioGroup.setOnCheckedChangeListener(this);
        startButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        editNameButton.setOnClickListener(this);
        instructionsTextView.setOnClickListener(this);
        shareGameButton.setOnClickListener(this);

        nameEditText.setText(ServerManager.INSTANCE.getPlayerName());
        // The name is open for editing only when a user is signed in but has no name yet.
        setNameEditable(ServerManager.INSTANCE.isUserSignedIn() && !ServerManager.INSTANCE.isPlayerNamed());

        Bundle args = getArguments();

        // Order matters: checking join triggers refreshUi, the first click locks the choice and
        // reveals the code field, the code is filled in, and the second click reads it and
        // attaches the metadata listener.
        if (args != null && args.containsKey("code")) {
            // join the game with the given code
            ((RadioButton) optionsRadioGroup.findViewById(R.id.join_game_radiobutton)).setChecked(true);
            continueButton.performClick();
            gameIdEditText.setText(args.getString("code"));
            continueButton.performClick();
        }
    }

    @Override
    public void onRewardGranted(int rewardAmount, String rewardType) {
        // granted award to the owner, enable to him to start the game
        ownerReady = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        refreshUi();
    }

    @Override
    public void onClick(View view) {
        if (view == startButton) {
            // Without a reward, the first tap shows the ad instead; the player taps again after
            // onRewardGranted.
            if (!ownerReady) {
                showRewardAd();
                return;
            }

            // Requires at least two users in the latest metadata; with only the owner listed, a
            // toast is shown and nothing is sent.
            if (game != null && game.getUsers() != null && game.getUsers().size() >= 2) {
                ServerManager.INSTANCE.startGame(gameCode, game);
                // Disabled to stop repeated start requests; onGameStarted re-enables it on
                // failure.
                view.setEnabled(false);
            } else {
                Toast.makeText(getActivity(), R.string.start_game_without_friends, Toast.LENGTH_LONG).show();
            }
        } else if (view == editNameButton) {
            // A disabled field means the player is not editing, so this tap starts editing; an
            // enabled field means this tap finishes it.
            boolean needToEditName = !nameEditText.isEnabled();

            setNameEditable(needToEditName);

            if (needToEditName) {
                // begin editing name
                if (ServerManager.INSTANCE.isPlayerNamed()) {
                    // An existing name keeps its text with the cursor at the end, while an unnamed
                    // player gets everything selected so that typing replaces it.
                    nameEditText.setSelection(nameEditText.length(), nameEditText.length());
                } else {
                    nameEditText.selectAll();
                }

                nameEditText.requestFocus();
            } else {
                // done editing name
                String newPlayerName = nameEditText.getText().toString().trim();

                // A blank name sends no update, but the field has already been disabled by
                // setNameEditable and keeps the typed text.
                if (TextValidator.isBlank(newPlayerName)) {
                    return;
                }

                // The outcome arrives in onProfileUpdated, which restores the stored name on
                // failure.
                ServerManager.INSTANCE.updateNameForUser(newPlayerName);
            }

        } else if (view == instructionsTextView) {
            // copy the game id to the clipboard
            final String gameId = ServerManager.INSTANCE.getActiveGameId();

            // Copying is allowed only while the share button is visible, that is, for a created
            // game after continue, and only once its id is known.
            if (shareGameButton.getVisibility() == View.VISIBLE && gameId != null) {
                MyApplication.copyToClipboard(gameId, "game code");

                Toast.makeText(getActivity(), R.string.instructions_new_game_copy_to_clipboard, Toast.LENGTH_LONG).show();
            }
        } else if (view == shareGameButton) {
            final String gameId = ServerManager.INSTANCE.getActiveGameId();

            if (gameId == null) return;

            // also copy game code to the clipboard
            MyApplication.copyToClipboard(gameId, "game code");
            // The game id fills two placeholders in the invite text, around the website link.
            MyApplication.shareText(
                    getActivity(),
                    getString(R.string.invite_friend_to_game_subject),
                    getString(R.string.invite_friend_to_game_text,
                            gameId,
                            getString(R.string.website_link),
                            gameId),
                    getString(R.string.invite_friend_to_game_chooser)
            );
        } else if (view == continueButton) {
            boolean checkedRadiobutton = isNewGameChecked();

            // The enabled state of the group separates the first continue tap from the second.
            if (optionsRadioGroup.isEnabled()) {
                // common logic for NEW/JOIN screen - do creating new game or validate code for joining

                optionsRadioGroup.setEnabled(false);
                // Each child is disabled as well, because disabling a RadioGroup does not disable
                // the buttons inside it.
                for (int i = 0; i < optionsRadioGroup.getChildCount(); i++) {
                    optionsRadioGroup.getChildAt(i).setEnabled(false);
                }

                continueButton.setText(checkedRadiobutton ? R.string.continue_button2_new : R.string.continue_button2_join);

                if (checkedRadiobutton) {
                    // Creation completes asynchronously and is reported through onGameCreated.
                    ServerManager.INSTANCE.createNewGame();
                }

                // With the group now disabled, refreshUi switches to the locked layout.
                refreshUi();
            } else {
                if (checkedRadiobutton) {
                    // The id may still be null if creation has not finished; then nothing is
                    // attached and the player can tap continue again.
                    gameCode = ServerManager.INSTANCE.getActiveGameId();
                } else {
                    // on join to game - validate code
                    final String currentCode = gameIdEditText.getText().toString().trim();
                    if (currentCode.isEmpty()) return;

                    gameCode = currentCode.trim();
                }

                if (gameCode != null) {
                    joinGameRef = ServerManager.INSTANCE.getGameMetaRef(gameCode);

                    // Firebase delivers the current value to a new listener and then every later
                    // change, so onDataChange runs at least once per attachment.
                    if (joinGameRef != null) joinGameRef.addValueEventListener(WelcomeRemoteFragment.this);
                }
            }
        }
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // game metadata changed: join the game if possible and show its status
        if (getActivity() == null) return;

        Log.d("WelcomeRemoteFragment", "onDataChange() called with: snapshot = [" + snapshot + "]");

        // getValue returns null when nothing is stored at the reference, which is treated as a
        // game that was not found.
        GameMetadata gameMetaData = snapshot.getValue(GameMetadata.class);

        if (gameMetaData == null) {
            // error
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            Toast.makeText(activity, R.string.game_to_join_not_found, Toast.LENGTH_LONG).show();
        } else {
            final String myPlayerName = ServerManager.INSTANCE.getCurrentUser().getUid();

            final Map<String, GameUserMeta> playersInfo = gameMetaData.getUsers();

            // Membership is looked up by the value from getCurrentUser().getUid(), so a null here
            // means this user is not yet in the users map.
            final GameUserMeta playerMetaData = playersInfo == null ? null : playersInfo.get(myPlayerName);

            // Compares user counts of the previous and new snapshot: going from 2 to 3 users rings
            // the bell, while the first snapshot, when game is still null, never does.
            boolean newPlayerJoined = game != null && game.getUsers() != null && playersInfo != null &&
                    game.getUsers().size() < playersInfo.size();

            game = gameMetaData;

            boolean remoteGameAlreadyStarted = false;

            // A member of an ended game gets the cannot-join status; a member of a started game
            // switches to listening on game state and skips the rest; any other state falls
            // through to the normal status.
            if (playerMetaData != null) {
                if ("end".equals(gameMetaData.getState())) {
                    remoteGameAlreadyStarted = true;
                } else if ("start".equals(gameMetaData.getState())) {
                    // join to a game which already started, let user to play
                    gameRef = ServerManager.INSTANCE.getGameStateRef(gameCode);
                    gameRef.addValueEventListener(gameStateListener);

                    ToastHelper.show(getActivity());
                    return;
                }
            } else {
                // A non-member is added through joinGame when canJoinAnotherPlayer allows it;
                // otherwise the status shows the cannot-join text.
                if (gameMetaData.canJoinAnotherPlayer()) {
                    ServerManager.INSTANCE.joinGame(gameCode);
                } else {
                    // too many players at the game
                    remoteGameAlreadyStarted = true;
                }
            }

            // its in remote mode now so don't allow to change game id or continue
            gameIdEditText.setEnabled(false);
            // Any metadata that was found locks the code field and the continue button.
            continueButton.setEnabled(false);

            // The creator, or whoever the metadata marks as owner, gets the start button, which
            // still needs the reward before it sends anything.
            if (isNewGameChecked() || gameMetaData.ownedByMe()) {
                // for creator let the start button visible, to be able to start the game (enabling by reward etc)
                startButton.setVisibility(View.VISIBLE);
            }

            if (newPlayerJoined) {
                SoundPlayer.getInstance().play(R.raw.door_bell_success);
                SoundPlayer.vibrate(70L);
            }

            showGameStatus(gameMetaData, remoteGameAlreadyStarted);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returns false, leaving back presses unhandled by this fragment.
        return false;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Cancellation of the metadata listener is only logged; the screen stays as it was.
        Log.d("WelcomeRemoteFragment", "onCancelled() called with: error = [" + databaseError + "]");
    }

    @Override
    public void onProfileUpdated(boolean success) {
        FragmentActivity activity = getActivity();

        // The callback can arrive after getActivity() has become null, so nothing is shown then.
        if (activity == null) return;

        if (!success) {
            // restore the current name
            if (nameEditText != null) {
                // After a failed update, the field is put back to the name ServerManager still
                // holds.
                nameEditText.setText(ServerManager.INSTANCE.getPlayerName());
            }

            Toast.makeText(activity, R.string.change_name_failed_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Watches the game state once a member sees a started game; a null state is ignored until one
     * is stored.
     */
    private final ValueEventListener gameStateListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (getActivity() == null) return;

            Log.d("WelcomeRemoteFragment", "game state onDataChange() called with: snapshot = [" + snapshot + "]");

            GameState gameState = snapshot.getValue(GameState.class);

            if (gameState == null) return;

            // The cast assumes the host activity is a GameActivity.
            GameActivity gameActivity = (GameActivity) getActivity();
            if (gameActivity == null) return;

            try {
                // Pops the back stack, then shows RemoteGameFragment with the code, the latest
                // metadata and the state. The analytics event name ends with the player count, for
                // example "remote_mode_starting_3" for three users. Any exception is only printed,
                // leaving the current screen in place.
                gameActivity.getSupportFragmentManager().popBackStack();

                gameActivity.showGame(RemoteGameFragment.newInstance(gameCode, game, gameState));

                MyApplication.getAnalytics().logEvent("remote_mode_starting_" + gameState.getUsers().size(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d("WelcomeRemoteFragment", "game state onCancelled() called with: error = [" + databaseError + "]");
        }
    };
}
