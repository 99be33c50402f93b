package com.david.spotit.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.welcome.CountdownFragment;
import app.welcome.ScoreFragment;

import com.david.spotit.R;
import com.david.spotit.model.GameEngine;

public abstract class GameFragment extends BaseFragment
    implements GameEngine.GameEventsListener, DialogInterface.OnClickListener {

  public static final String FRAGMENT_TAG = GameFragment.class.getSimpleName();
  protected GameEngine game;
  /**
   * Bound to the looper of the thread that constructs the fragment; delayed posts run on that
   * thread.
   */
  protected Handler handler = new Handler();
  protected int[] players;
  protected AlertDialog dialog;

  /**
   * @param dialog the dismissed dialog
   */
  private void onDialogDismissed(DialogInterface dialog) {
    // Clearing the field stops onGameEnd from dismissing this dialog a second time. System UI is
    // hidden again once the dialog closes.
    this.dialog = null;
    hideSystemUi();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before arguments are read and uses getActivity(), so the fragment must already be
    // attached.
    showMenuFragment();
    if (getArguments() != null) {
      // Without arguments, players stays null, and the subclasses' onCreate reads players.
      players = getArguments().getIntArray("players");
    }
  }

  @Override
  public boolean handleBackPress() {
    // Always returns true, so back never reaches the activity from here. The options order must
    // match onClick: 0 continues, 1 restarts, 2 goes to the activity's fragment manager.
    dialog = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.game_back_popup_title)
        .setItems(getBackOptionsRes(), this)
        .setOnDismissListener(dialog -> onDialogDismissed(dialog))
        .show();
    return true;
  }

  /**
   * Override this method to change the options of the back popup.
   * @return resource id of an array of strings as the options of the back popup
   */
  protected int getBackOptionsRes() {
    return R.array.game_back_popup_options;
  }

  @Override
  public void onResume() {
    super.onResume();
    FragmentManager fragmentManager = getChildFragmentManager();
    // If the game ended while the activity was not visible, open the ScoreFragment
    if (game.isGameEnded() && fragmentManager.findFragmentByTag(ScoreFragment.TAG) == null) {
      onGameEnd(game.getWinner());
    }
  }

  @Override
  public void onClockTick(long timeUntilNextCard) {
  }

  @Override
  public void onPlayerWrong(int playerIndex, int badCardIndex) {
  }

    @Override
    public void onGameEnd(int winnerIndex) {
        // Any open back-press dialog is closed before the results appear.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (getChildFragmentManager().findFragmentByTag(ScoreFragment.TAG) != null)
            return; // The results are already shown
        DialogFragment resultFragment = createResultFragment(winnerIndex);
        // A failure while showing results is only printed. The game then stays ended without a
        // score dialog.
        try {
            resultFragment.show(getChildFragmentManager(), ScoreFragment.TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * Override this method to return a fragment with the game results.
   *
   * @param winnerIndex Zero based index of the winner player.
   */
  protected ScoreFragment createResultFragment(int winnerIndex) {
    return ScoreFragment.newInstance(null, winnerIndex, game.getPlayersScore(),
        getPlayerNames());
  }

  /**
   * Restarts the current game.
   */
    public void restartGame() {
        game.restartGame();
    }

  /**
   * Continues the current game by setting it as not ended.
   */
  public void continueGame() {
    // Only clears the ended flag; it does not unpause the engine.
    game.setGameEnded(false);
  }

  public void exitGame() {
    listener.onGameExit();
  }

  /**
   * Unpauses the game engine, if the game is not already ended.
   */
  public void resumeGame() {
    // An ended game stays paused.
    if (!game.isGameEnded()) game.setGamePaused(false);
  }

    abstract String[] getPlayerNames();

    public void showMenuFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, new CountdownFragment())
                .commit();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indices follow the entries of getBackOptionsRes(). Any other value is ignored.
        switch (which) {
            case 0: {
                continueGame();
                break;
            }
            case 1: {
                restartGame();
                break;
            }
            case 2: {
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            }
        }
    }
}
