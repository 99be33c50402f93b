/*
 * Runs a game of up to four seats around one shared main card, building a panel for each present
 * seat and reacting to engine events. The engine is created in onCreate from the seats array that
 * GameFragment reads from the arguments. Card views are bound in onViewCreated and released in
 * onDestroyView. When a card is won, the engine is marked as animating, and a delayed task on the
 * shared handler restores the views, advances the cards and resumes automatic moves.
 */
package com.david.spotit.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.card.MainIconCard;
import app.card.OpponentCard;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.david.spotit.R;
import com.david.spotit.model.GameEngine;

public class MultiplayerGameFragment extends GameFragment {
  public static final String MULTIPLAYER_TAG = MultiplayerGameFragment.class.getSimpleName();
    /**
     * These four arrays are parallel and indexed by seat: 0 is down, 1 up, 2 left and 3 right.
     * PANEL_ROTATIONS gives the degrees that turn a seat's icons to face it.
     */
    private static final int PLAYER_PANEL_IDS[] = {R.id.player_panel_down, R.id.player_panel_up,
            R.id.player_panel_left, R.id.player_panel_right};
    private static final int SCORE_PANEL_IDS[] = {R.id.score_panel_down, R.id.score_panel_up,
            R.id.score_panel_left, R.id.score_panel_right};
    private static final int PANEL_ROTATIONS[] = {0, 180, 90, 270};
    private static final int GROW_ANIMATIONS[] = {R.anim.grow_from_bottom,
            R.anim.grow_from_top,
            R.anim.grow_from_left, R.anim.grow_from_right};
    /**
     * Sized to players.length; entries of seats marked 2 stay null.
     */
    private OpponentCard playerCards[];
    private MainIconCard mainCard;
    private MainIconCard nextMainCard;

    public MultiplayerGameFragment() {
  }

  public static MultiplayerGameFragment newInstance(int[] players) {
    MultiplayerGameFragment fragment = new MultiplayerGameFragment();
    Bundle args = new Bundle();
    args.putIntArray("players", players);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // players is only set by super.onCreate from the arguments, so this must run after it, and a
    // fragment not made through newInstance has none.
    game = new GameEngine(this, players, false);
    playerCards = new OpponentCard[players.length];
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_multiplayer_game, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Remove references to the instances of PlayerCard
    for (int i = 0; i < PLAYER_PANEL_IDS.length; i++) {
      // The guard keeps this loop within playerCards when players has fewer than four entries.
      if (i < playerCards.length) playerCards[i] = null;
    }
    mainCard = null;
    nextMainCard = null;
  }

  @Override
  String[] getPlayerNames() {
    return new String[]{getString(R.string.player_down_name),
        getString(R.string.player_up_name), getString(R.string.player_left_name),
        getString(R.string.player_right_name)};
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    for (int i = 0; i < PLAYER_PANEL_IDS.length; i++) {
      ViewGroup playerPanel = view.findViewById(PLAYER_PANEL_IDS[i]);
      ViewGroup scorePanel = view.findViewById(SCORE_PANEL_IDS[i]);
      // A seat value of 2 hides both panels and creates no card. This loop reads players for all
      // four seats, so players needs at least four entries.
      if (players[i] != 2) {
        playerPanel.setVisibility(View.VISIBLE);
        scorePanel.setVisibility(View.VISIBLE);
        // Create new player cards associated with the game
        playerCards[i] = new OpponentCard(playerPanel, scorePanel, game, i, players[i] == 0);
        // Show the icons of the player's card, rotated towards the player
        playerCards[i].showIcons(game.getPlayerCard(i));
        playerCards[i].rotateIcons(PANEL_ROTATIONS[i]);
        // Only the side seats, left and right, also turn their stats.
        if (i >= 2) playerCards[i].rotateStats();
      } else {
        playerPanel.setVisibility(View.GONE);
        scorePanel.setVisibility(View.GONE);
      }
    }
    // nextMainCard only stages the upcoming card during the win animation; its state is copied
    // into mainCard when the animation ends.
    mainCard = new MainIconCard((ViewGroup) view.findViewById(R.id.main_card));
    nextMainCard = new MainIconCard((ViewGroup) view.findViewById(R.id.next_main_card));
    mainCard.showIcons(game.getMainCard());
  }

    @Override
    public void restartGame() {
        super.restartGame();
        for (int i = 0; i < playerCards.length; i++) {
            if (playerCards[i] != null) playerCards[i].setScore(0);
        }
    }

  @Override
  public void onPlayerPenalty(int playerIndex, int penaltyCount) {
    // The seat must have a card; a seat marked 2 has a null entry here.
    OpponentCard card = playerCards[playerIndex];
    card.setStopCount(penaltyCount);
  }

  @Override
  public void onPlayerWonCard(final boolean gameFinished, final int playerWinnerIndex,
                              final int newScore) {
    // Cleared in the delayed task below, once the animation time has passed.
    game.setAnimating(true);
    Resources res = getResources();
    final int animTime = res.getInteger(R.integer.win_card_animation_duration);
    final OpponentCard playerCard = playerCards[playerWinnerIndex];
    final TextView scoreLabel = playerCard.getScoreView();
    View mainCardView = mainCard.getCardView();
    // x and y are offsets from the main card's current place that put its centre on the score
    // label, using the card's height for both axes. For example, with label x 10, parent x 400,
    // card x 200, card height 300 and label height 40: x = 410 - (200 + 150 - 20) = 80.
    View parent = (View) scoreLabel.getParent();
    // The following positions must be relative to current position
    float x = scoreLabel.getX() + parent.getX() -
        (mainCardView.getX() + mainCardView.getMeasuredHeight() / 2 - scoreLabel.getMeasuredHeight
            () / 2);
    // For the second player, also add the score label height and the panel space
    x += playerWinnerIndex == 1 ? scoreLabel.getMeasuredHeight() +
        res.getDimension(R.dimen.score_panel_space) : 0;

    // Only seat 3 gets the extra vertical offset, as seat 1 does horizontally above.
    float y = scoreLabel.getY() + parent.getY() -
        (mainCardView.getY() + mainCardView.getMeasuredHeight() / 2 - scoreLabel.getMeasuredHeight
            () / 2);
    // For the fourth player, also add the score label height and the panel space
    y += playerWinnerIndex == 3 ? scoreLabel.getMeasuredHeight() +
        res.getDimension(R.dimen.score_panel_space) : 0;

        // The card shrinks to the label's width, for example 60 / 300 gives 0.2.
        float scale = (float) scoreLabel.getMeasuredWidth() / mainCardView.getMeasuredWidth();
    AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation
        (getActivity(), R.anim.player_win_card);
    // Create scale animation programmatically, because its final values are calculated
    // programmatically.
    Animation scaleAnim = new ScaleAnimation(1, scale, 1, scale, ScaleAnimation.RELATIVE_TO_SELF,
        0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    scaleAnim.setInterpolator(new DecelerateInterpolator());
    set.addAnimation(scaleAnim);
    // Horizontal and vertical moves are separate so each can have its own interpolator, which
    // bends the card's path.
    TranslateAnimation mA = new TranslateAnimation(0,x, 0,0);
    TranslateAnimation dA = new TranslateAnimation(0,0, 0, y);
    mA.setInterpolator(new DecelerateInterpolator());
    dA.setInterpolator(new FastOutSlowInInterpolator());
    set.addAnimation(mA);
    set.addAnimation(dA);

    mainCardView.startAnimation(set);

        // Start the next card animation
        nextMainCard.showIcons(game.getMainCard());
        // The engine already reports the new main card here, so it is drawn on the staging card
        // while the old one flies away.
        nextMainCard.getCardView().startAnimation(
                AnimationUtils.loadAnimation(getActivity(), R.anim.next_card_grow));

        // Load the following animations before icons are gone
        ImageButton[] buttons = playerCard.getIconButtons();
        final Animation sink = AnimationUtils.loadAnimation(getActivity(), R.anim.sinking);
        final Animation grow = AnimationUtils.loadAnimation(getActivity(),
        GROW_ANIMATIONS[playerWinnerIndex]);
        for (int i = 0; i < buttons.length; i++) {
          buttons[i].startAnimation(sink);
        }

        // Start the score animation
        scoreLabel.startAnimation(AnimationUtils.loadAnimation(getActivity(),
            R.anim.score_grow));
        ViewCompat.animate(scoreLabel)
                .translationZ(8.0f)
                .start();

    // When the animation ends, restore the score label, set the score and show the new cards
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        FragmentActivity context = getActivity();
        // If the fragment has left its activity during the delay, nothing below runs.
        if (context == null) return;

                    // Restore the score label to its initial state
                    scoreLabel.startAnimation(AnimationUtils.loadAnimation(context,
                            R.anim.score_grow_reverse));
                    ViewCompat.animate(scoreLabel)
                    .translationZ(0)
                    .start();

                    playerCard.setScore(newScore);
                    // The winner's new card is read from the engine only now, after its icons have
                    // been sinking for the whole delay.
                    playerCard.showIcons(game.getPlayerCard
                    (playerWinnerIndex));
                    // Update the main card with the icons of the next card
        if (mainCard != null) mainCard.copyStateFrom(nextMainCard);

        // return sinking icons to their positions
        for (int i = 0; i < buttons.length; i++) {
          // The same buttons captured before the delay grow back with the seat's grow animation.
          buttons[i].startAnimation(grow);
        }

        // Animating is cleared before the next automatic move is scheduled, and the results come
        // last so the final score is already shown.
        game.setAnimating(false);
          game.scheduleNextAutomaticPlayerMove();
          if (gameFinished) onGameEnd(playerWinnerIndex);
    }
    }, animTime);
  }
}
