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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.card.MainIconCard;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.david.spotit.R;
import com.david.spotit.model.GameEngine;

public class OneOnOneGameFragment extends GameFragment {
  public static final String ONE_ON_ONE_TAG = OneOnOneGameFragment.class.getSimpleName();
  /**
   * Index 0 is the bottom player and 1 the top. These three arrays, getPlayerNames and the players
   * argument must share this order.
   */
  private static final int PLAYER_PANEL_IDS[] = {R.id.player_panel_down, R.id.player_panel_up};
  private static final int SCORE_PANEL_IDS[] = {R.id.score_panel_down, R.id.score_panel_up};
  private static final int PLAYER_NEXT_PANEL_IDS[] =
      {R.id.player_next_panel_down, R.id.player_next_panel_up};

  private MainIconCard playerCards[];

  private MainIconCard nextPlayerCards[];

  public OneOnOneGameFragment() {
  }

  public static OneOnOneGameFragment newInstance(int[] players) {
    OneOnOneGameFragment fragment = new OneOnOneGameFragment();
    Bundle args = new Bundle();
    args.putIntArray("players", players);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // players must hold at least two entries, because onViewCreated reads players[0] and
    // players[1].
    game = new GameEngine(this, players, true);
    playerCards = new MainIconCard[2];
    nextPlayerCards = new MainIconCard[2];
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_1_on_1_game, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Remove references to the instances of PlayerCard
    for (int i = 0; i < PLAYER_PANEL_IDS.length; i++) {
      // Drops the card references tied to the destroyed views. The arrays themselves are kept for
      // a recreated view.
      playerCards[i] = null;
      nextPlayerCards[i] = null;
    }
  }

  @Override
  String[] getPlayerNames() {
    return new String[]{getString(R.string.player_down_name),
        getString(R.string.player_up_name)};
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    for (int i = 0; i < PLAYER_PANEL_IDS.length; i++) {
      ViewGroup playerPanel = view.findViewById(PLAYER_PANEL_IDS[i]);
      ViewGroup scorePanel = view.findViewById(SCORE_PANEL_IDS[i]);
      // Create new player cards associated with the game
      playerCards[i] = new MainIconCard(playerPanel, scorePanel, game, i, players[i] == 0);
      // Show the icons of the player's card
      playerCards[i].showIcons(game.getPlayerCard(i));
      nextPlayerCards[i] = new MainIconCard((ViewGroup) view.findViewById(PLAYER_NEXT_PANEL_IDS[i]));
    }
  }

    @Override
    public void restartGame() {
        super.restartGame();
        for (int i = 0; i < playerCards.length; i++) {
            // Null check because a restart can arrive while no view exists.
            if (playerCards[i] != null) playerCards[i].setScore(0);
        }
    }

  @Override
  public void onPlayerPenalty(int playerIndex, int penaltyCount) {
    MainIconCard card = playerCards[playerIndex];
    card.setStopCount(penaltyCount);
  }

  @Override
  public void onPlayerWonCard(final boolean gameFinished, final int playerWinnerIndex,
                              int newScore) {
    // Stays set for the whole animation and is cleared only in finishScoreAnimation.
    game.setAnimating(true);
    Resources resource = getResources();
    final int animTime = resource.getInteger(R.integer.win_card_animation_duration);
    final MainIconCard playerCard = playerCards[playerWinnerIndex];
    final TextView scoreLabel = playerCard.getScoreView();
    View mainCardView = playerCard.getCardView();
    // Both centers are taken with getMeasuredHeight, so the horizontal offset assumes a square
    // card.
    final View parent = (View) scoreLabel.getParent();
    // The following positions must be relative to current position
    float x = scoreLabel.getX() + parent.getX() -
        (mainCardView.getX() + mainCardView.getMeasuredHeight() / 2 - scoreLabel.getMeasuredHeight
            () / 2);
    // For the second player, also add the score label height and the panel space
    x += playerWinnerIndex == 1 ? scoreLabel.getMeasuredHeight() +
        resource.getDimension(R.dimen.score_panel_space) : 0;

    // Example: a label at y 40 in a parent at y 900, a card at y 300 and height 400, and a label
    // height of 40 give 940 - (300 + 200 - 20) = 460.
    final float y = scoreLabel.getY() + parent.getY() -
        (mainCardView.getY() + mainCardView.getMeasuredHeight() / 2 - scoreLabel.getMeasuredHeight
            () / 2);
    // The card shrinks to the label's width. A label 60 wide and a card 400 wide give 0.15. An
    // unmeasured card with width 0 gives an infinite ratio.
    final float scale = (float) scoreLabel.getMeasuredWidth() / mainCardView.getMeasuredWidth();
    // The XML resource must be an AnimationSet, or the cast fails. The animations added below join
    // its existing ones.
    final AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation
        (getActivity(), R.anim.player_win_card);
    // Create scale animation programmatically, because its final values (scale and y) are
    // calculated programmatically.
    Animation scaleAnim = new ScaleAnimation(1, scale, 1, scale, ScaleAnimation.RELATIVE_TO_SELF,
        0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    scaleAnim.setInterpolator(new DecelerateInterpolator());
    set.addAnimation(scaleAnim);
    // Horizontal and vertical moves are separate animations, so each axis can have its own
    // interpolator.
    TranslateAnimation moveAnimation = new TranslateAnimation(0,x, 0,0);
    TranslateAnimation dropAnimation = new TranslateAnimation(0,0, 0, y);
    moveAnimation.setInterpolator(new DecelerateInterpolator());
    dropAnimation.setInterpolator(new FastOutSlowInInterpolator());
    set.addAnimation(moveAnimation);
    set.addAnimation(dropAnimation);
     // Move the player card onto the score label
    mainCardView.startAnimation(set);

    // Start the next card animation
    nextPlayerCards[playerWinnerIndex].showIcons(game.getPlayerCard(playerWinnerIndex));
    // The next card grows in place while the won card flies to the score.
    nextPlayerCards[playerWinnerIndex].getCardView().startAnimation(
            AnimationUtils.loadAnimation(getActivity(), R.anim.next_card_grow));

    // Start the score animation before its position is modified
    scoreLabel.startAnimation(AnimationUtils.loadAnimation(getActivity(),
            R.anim.score_grow));
    ViewCompat.animate(scoreLabel)
            .translationZ(8.0f)
            .start();

    // When the animation ends, restore the score label, set the score and update the player card
    handler.postDelayed(() -> finishScoreAnimation(scoreLabel, playerCard, newScore,
                playerWinnerIndex, gameFinished), animTime);
  }

  /**
   * Finishes the animations started in {@link #onPlayerWonCard(boolean, int, int)}, showing
   * the new score and the next card on the player card.
   * @param scoreLabel The score label being animated
   * @param playerCard The player card that earned a point and shows the 3 icons of the new next
   *                   card
   * @param newScore The new score for the winner player
   * @param playerWinnerIndex The index of the winner player
   */
  private void finishScoreAnimation(TextView scoreLabel, MainIconCard playerCard,
                            int newScore, int playerWinnerIndex, boolean gameFinished) {
    FragmentActivity activity = getActivity();
    // The delayed callback can fire after detach. Returning here leaves the animating flag set and
    // schedules no automatic move.
    if (activity == null) return;
    // Restore the score label to its initial state
    scoreLabel.startAnimation(AnimationUtils.loadAnimation(
            activity, R.anim.score_grow_reverse));
    ViewCompat.animate(scoreLabel)
            .translationZ(0)
            .start();

    // The shown score changes only once the animation ends.
    playerCard.setScore(newScore);

    // Update the player card with the icons of the next card
    playerCard.copyStateFrom(nextPlayerCards[playerWinnerIndex]);

    // The animating flag is cleared before the next automatic move is scheduled. The game end is
    // handled last, so results appear after the card settles.
    game.setAnimating(false);
    game.scheduleNextAutomaticPlayerMove();
    if (gameFinished) onGameEnd(playerWinnerIndex);
  }
}
