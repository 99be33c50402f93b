/*
 * Shows the end-of-round result as a non-cancelable dialog inside a GameFragment, which it casts
 * its parent to. newInstance packs the remote id, winner index, scores and names into arguments.
 * onViewCreated picks the win or lose sound, picture and text, lists each name with its score, and
 * wires the share, continue and restart buttons. Continue and restart may first show an
 * interstitial through the host GameActivity; meanwhile the wait view blocks further clicks. In a
 * remote game, continue asks the server for a restart, and onRestartResult finishes the flow.
 */
package app.welcome;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.david.spotit.R;
import com.david.spotit.managers.MyApplication;
import com.david.spotit.ui.BaseFragment;
import com.david.spotit.ui.GameActivity;
import com.david.spotit.ui.GameFragment;
import com.david.spotit.ui.GameSetupFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.game.ServerManager;

import app.sound.SoundPlayer;

/**
 * End-of-round dialog. A non-null remoteId marks a remote game; otherwise it is local. Restart
 * replies are received only between onStart and onStop.
 */
public class ScoreFragment extends DialogFragment implements View.OnClickListener, ServerManager.RestartListener, View.OnLongClickListener {
    public static final String TAG = ScoreFragment.class.getSimpleName();
    /**
     * Arrows are indexed by player: 0 down, 1 up, 2 left, 3 right. arrowIconFor takes the selected
     * version for the winner.
     */
    private static final int[] selectedArrowIcons = new int[]{R.drawable.arrow_down_selected, R.drawable.arrow_up_selected, R.drawable.arrow_left_selected, R.drawable.arrow_right_selected};
    private static final int[] arrowIcons = new int[]{R.drawable.arrow_down, R.drawable.arrow_up, R.drawable.arrow_left, R.drawable.arrow_right};
    private View waitView;
    private int[] scores;
    private String[] names;
    private String remoteId;
    /**
     * A negative winner is a loss. In a remote game, any winner other than 0 is also a loss.
     */
    private int winner;
    int animationStep = 100;
    int defaultIcon = R.drawable.game_icon_baby;
    int maxScore = 100_000;

    public ScoreFragment() {
        // Not cancelable, so back does not close the dialog by itself; the key listener set in
        // onResume handles it instead.
        setCancelable(false);
    }

    private int arrowIconFor(int i) {
        // i must be 0 to 3, or the array lookup throws.
        return winner == i ? selectedArrowIcons[i] : (i < scores.length && i < arrowIcons.length ? arrowIcons[i] : arrowIcons[i]);
    }

    private boolean hasRemote() {
        return remoteId != null;
    }

    /**
     * This wrapper and the two below are passed to showInterstitialAd and run after the ad closes
     * or fails to show.
     */
    private void notifyRemoteAfterAd() {
        notifyRemote();
    }

    private void continueAfterAd() {
        continueGame();
    }

    private void restartAfterAd() {
        restartGame();
    }

    /**
     * A null remoteId makes a local game.
     */
    public static ScoreFragment newInstance(String remoteId, int winner, int[] scores, String[] selected) {
        var f = new ScoreFragment();
        var args = new Bundle();
        args.putString("remote", remoteId);
        args.putInt("winner", winner);
        args.putIntArray("score", scores);
        args.putStringArray("names", selected);
        f.setArguments(args);
        return f;
    }

    private void exitToMenu() {
        dismiss();

        // Pops the activity's back stack once after dismissing the dialog.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void notifyRemote() {
        // Sends the restart request for remoteId. Nothing else happens here until the server's
        // answer reaches onRestartResult.
        ServerManager.INSTANCE.restartGame(remoteId);
    }

    public void continueGame() {
        ((GameFragment) getParentFragment()).continueGame();

        dismiss();
    }

    public void prepareWindow() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        var args = getArguments();
        if (args != null) {
            remoteId = args.getString("remote");
            winner = args.getInt("winner");
            scores = args.getIntArray("score");
            names = args.getStringArray("names");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        prepareWindow();

        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((BaseFragment) getParentFragment()).hideSystemUi();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back acts only on key up, but both the down and up events are consumed, so one press
        // runs exitToMenu once. Other keys fall through.
        requireDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    Log.v(TAG, "handling back press");
                    exitToMenu();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with removal in onStop so the ServerManager singleton never calls a dialog that is no
        // longer showing.
        ServerManager.INSTANCE.onRestartListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ServerManager.INSTANCE.removeRestartListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        waitView = view.findViewById(R.id.wait_textview);

        // A sole winner means the local player at index 0 wins a one-player or remote game. A
        // two-player local game with winner 1 is neither a sole winner nor a loss, so it gets
        // arrows instead.
        boolean isSingleWinner = winner == 0 && (scores.length == 1 || hasRemote());
        boolean isLoser = winner < 0 || (hasRemote() && winner != 0);

        SoundPlayer.getInstance().play(isLoser ? R.raw.sad_trombone : R.raw.success);
        if (isLoser)
            SoundPlayer.vibrate(200);

        FloatingActionButton shareButton = view.findViewById(R.id.share_button);
        FloatingActionButton continueButton = view.findViewById(R.id.continue_button);
        FloatingActionButton restartButton = view.findViewById(R.id.restart_button);

        shareButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);

        shareButton.setOnLongClickListener(this);
        continueButton.setOnLongClickListener(this);
        restartButton.setOnLongClickListener(this);

        shareButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.score_button_left));
        continueButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.score_button_center));
        restartButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.score_button_right));

        // The restart button changes meaning by game type: in a remote game it leaves to the menu,
        // and in a one-player game it exits the game. Its icon is swapped to match.
        if (hasRemote())
            restartButton.setImageResource(android.R.drawable.ic_media_ff);
        else if (scores.length == 1)
            restartButton.setImageResource(R.drawable.icon_leaderboard);

        // Names and scores are paired by index, so scores must be at least as long as names. With
        // no names, the text view keeps its layout content.
        if (names != null) {
            int scoreLength = names.length;
            var texts = new String[scoreLength];
            for (int i = 0; i < scoreLength; i++) {
                texts[i] = getString(R.string.score_fragment_score_template, names[i], scores[i]);
            }
            TextView scoresTextView = view.findViewById(R.id.names_scores_textview);
            scoresTextView.setText(TextUtils.join("\n", texts));
        }
        var arrowTextView = (TextView) view.findViewById(R.id.winner_arrow_textview);
        var winnerImageView = (ImageView) view.findViewById(R.id.winner_imageview);

        int winnerStrId = isLoser ? R.string.score_fragment_you_lose : R.string.score_fragment_you_win;

        arrowTextView.setText(winnerStrId);

        if (isLoser) {
            winnerImageView.setImageResource(R.drawable.sour_smiley);
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.lose);
            winnerImageView.startAnimation(animation);
        } else {
            if (isSingleWinner) {
                winnerImageView.setImageResource(R.drawable.congratulations_smiley);
                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.win);
                winnerImageView.startAnimation(animation);
            } else {
                // Drawables go left, top, right, bottom, so player 2 sits left, 1 top, 3 right and
                // 0 bottom. With winner 3, only the right arrow is highlighted.
                arrowTextView.setCompoundDrawablesWithIntrinsicBounds(arrowIconFor(2), arrowIconFor(1), arrowIconFor(3), arrowIconFor(0));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before content is added to the window, which is why it runs
        // right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {

        // The wait view is up while an ad or the remote answer is pending, and any click during
        // that time is ignored.
        if (waitView.getVisibility() == View.VISIBLE) return;

        // Restart depends on the game type: a remote game leaves to the menu, a one-player game
        // exits the game, and a game with more players restarts, possibly after an ad.
        switch (v.getId()) {
            case R.id.restart_button:
                if (hasRemote()) {
                    exitToMenu();
                } else if (scores.length == 1) {
                    ((GameFragment) getParentFragment()).exitGame();
                } else if (!GameSetupFragment.shouldShowInterstitial()) {
                    restartGame();
                } else {
                    // true means the ad is showing and restartAfterAd runs after it. false means no
                    // ad, so restart at once.
                    if (((GameActivity) getActivity()).showInterstitialAd(() -> restartAfterAd())) {
                        waitView.setVisibility(View.VISIBLE);
                    } else {
                        restartGame();
                    }
                }
                break;
            case R.id.continue_button:
                if (hasRemote()) {
                    // Nothing here hides the wait view again; onRestartResult leaves through
                    // exitToMenu.
                    waitView.setVisibility(View.VISIBLE);

                    // If no ad shows, the request goes out at once; otherwise it goes out after
                    // the ad closes.
                    if (!((GameActivity) getActivity()).showInterstitialAd(() -> notifyRemoteAfterAd())) {
                        notifyRemote();
                    }
                } else if (!GameSetupFragment.shouldShowInterstitial()) {
                    continueGame();
                } else {
                    if (((GameActivity) getActivity()).showInterstitialAd(() -> continueAfterAd())) {
                        waitView.setVisibility(View.VISIBLE);
                    } else {
                        continueGame();
                    }
                }
                break;
            case R.id.share_button:
                // Shares the names and scores exactly as they appear in the text view.
                var shareMessage = ((TextView) getView().findViewById(R.id.names_scores_textview)).getText().toString();
                MyApplication.shareText(getActivity(), shareMessage);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Defaults to the restart hint, and each case below replaces it where the button means
        // something else. A remote continue keeps this default, as does a continue after a
        // one-player loss.
        int image = R.string.score_long_press_restart;
        switch (v.getId()) {
            case R.id.share_button:
                image = R.string.score_long_press_share;
                break;
            case R.id.continue_button:
                if (!hasRemote()) { // single game
                    if (scores.length == 1) {
                        if (winner == 0) {
                            image = R.string.score_long_press_single_win;
                        }
                    } else {
                        image = R.string.score_long_press_continue;
                    }
                }
                break;
            case R.id.restart_button:
                if (hasRemote()) {
                    image = R.string.score_long_press_back;
                } else if (scores.length == 1) {
                    image = R.string.score_long_press_single_leaderboard;
                }
                break;
            default:
                // Returning false leaves long presses on any other view unhandled.
                return false;
        }

        Toast toast = Toast.makeText(getActivity(), image, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return true;
    }

    public void restartGame() {
        ((GameFragment) getParentFragment()).restartGame();

        dismiss();
    }

    @Override
    public void onRestartResult(boolean success) {
        // The dialog closes either way. On success, the remote welcome screen opens for the same
        // remoteId.
        exitToMenu();
        if (success) {
            ((GameActivity) getActivity()).showFragment(
                    WelcomeRemoteFragment.newInstanceWithCode(remoteId), "WelcomeRemoteFragment");
        }
    }
}
