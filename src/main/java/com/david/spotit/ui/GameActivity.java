package com.david.spotit.ui;

import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.welcome.GameADActivity;
import app.welcome.WelcomeRemoteFragment;

import com.google.android.gms.games.LeaderboardsClient;

import com.david.spotit.R;

import java.util.List;

public class GameActivity extends GameADActivity implements BaseFragment.GameInteractionListener {

  /**
   * Shared across all activity instances and set only by the first initCardSize that sees it at
   * zero.
   */
  public static int CARD_SIZE;
  GameFragment gameFragment;

  private void initCardSize() {
    // Once set, it is never recomputed, so rotation or a later window size keeps the first value.
    if (CARD_SIZE > 0) return;
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    int height = size.y;
    // The smaller of an eighth of the width and a tenth of the height. For example, 1080x1920
    // gives min(135, 192) = 135.
    CARD_SIZE = Math.min(width / 8, height / 10);
  }

  public static int getCardSize() {
    return CARD_SIZE;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game);
    initCardSize();

    // Keep the screen always on to prevent the sleep mode from running while playing a game.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    // A recreated activity keeps the fragments it restored, and the game among them.
    if (savedInstanceState != null) {
      gameFragment = (GameFragment) getSupportFragmentManager().findFragmentByTag(GameFragment.FRAGMENT_TAG);
      return;
    }
    // The main menu goes in first, so a fragment opened from a URI code comes after it.
    showMainMenu();

    Intent intent = getIntent();
    if (intent != null && intent.getData() != null) {
      // The app was opened with a URI whose path holds a code
      String code = intent.getData().getPath();
      if (!TextUtils.isEmpty(code)) {
        // Remove the leading slash
        code = code.substring(1);
        showFragment(WelcomeRemoteFragment.newInstanceWithCode(code),
            "WelcomeRemoteFragment");
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Hardware volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  public void showFragment(BaseFragment fragment, String tag) {
          getSupportFragmentManager().beginTransaction()
                  .replace(R.id.fragment_container, fragment, tag)
                  .addToBackStack(null)
                  .commit();
  }

  public void showMainMenu() {
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, GameSetupFragment.newInstance())
            .commit();
  }

  public void resumeGame() {
    gameFragment.resumeGame();
  }

  @Override
  public void onBackPressed() {
    // Walks from the last fragment to the first, and only the first BaseFragment is asked; others,
    // such as the lifecycle fragment that the Tasks library adds, are passed over.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    // With no fragment list, the back press is ignored entirely.
    if (fragments == null) return;
    for (int i = fragments.size() - 1; i >= 0; i--) {
      BaseFragment fragment = fragments.get(i) instanceof BaseFragment ? (BaseFragment) fragments.get(i) : null;
      if (fragment != null) {
        if (!fragment.handleBackPress()) super.onBackPressed();
        return;
      }
    }
  }

  @Override
  public void showGame(GameFragment gameFragment) {
    // Kept so resumeGame can reach it. Calling resumeGame before any showGame throws
    // NullPointerException.
    this.gameFragment = gameFragment;
          getSupportFragmentManager().beginTransaction()
                  .replace(R.id.fragment_container, gameFragment, GameFragment.FRAGMENT_TAG)
                  .addToBackStack(null)
                  .commit();
  }

  @Override
  public void onGameExit() {
    // Without a leaderboards client, sign-in starts instead of showing the leaderboards.
    if (leaderboardsClient == null) {
      startSignInIntent();
    } else {
      showLeaderboards();
    }
  }

    @Override
    public void submitNewLevel(int level) {
        Log.d("GameADActivity", "submitNewLevel() called with: level = [" + level + "]");
        // Read once into a local, so the null check and the call use the same reference. With no
        // client, the level is not submitted.
        LeaderboardsClient client = leaderboardsClient;
        if (client != null) {
            client.submitScore(getString(R.string.leaderboard_single_mode_level),
                    level);
        }
    }
}
