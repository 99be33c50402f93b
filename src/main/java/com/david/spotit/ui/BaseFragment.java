/*
 * Base for the game's fragments that requires the host activity to act as its game listener,
 * holding that listener only between attach and detach. It logs lifecycle steps, reapplies
 * immersive fullscreen flags on every resume, and leaves back-press handling to each subclass.
 */
package com.david.spotit.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

  protected GameInteractionListener listener;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Log.d("BaseFragment", "onAttach() called " + getClass().getSimpleName());
    // Attaching to a host that does not implement the listener fails at once, rather than later on
    // first use.
    if (!(context instanceof GameInteractionListener)) {
      throw new RuntimeException(context.toString() + " must implement GameInteractionListener");
    } else {
      listener = (GameInteractionListener) context;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("BaseFragment", "onCreate() called with: " + getClass().getSimpleName());
  }

  /**
   * Handles back press events for the current fragment.
   *
   * @return false to let the GameActivity handle the back press (i.e. call super.onBackPressed()),
   * or true otherwise.
   */
  public abstract boolean handleBackPress();

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d("BaseFragment", "onDestroy() called " + getClass().getSimpleName());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Log.d("BaseFragment", "onDetach() called " + getClass().getSimpleName());
    // Dropped so the fragment holds no reference to a detached activity; calls through listener
    // after this point would throw.
    listener = null;
  }

  public void hideSystemUi() {
    final View view = getView();
    // Before onCreateView has produced a view, or after it is destroyed, there is nothing to style
    // and the call does nothing.
    if (view == null) return;
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
        View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  @Override
  public void onResume() {
    super.onResume();
    hideSystemUi();
  }

  /**
   * Handles communication between Fragments' events and the GameActivity
   */
    public interface GameInteractionListener {
        void showGame(GameFragment gameFragment);

        void onGameExit();

        void submitNewLevel(int level);
    }
}
