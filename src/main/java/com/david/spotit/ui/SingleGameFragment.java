/*
 * Runs the single-player challenge mode. onCreate builds a local GameEngine with one player slot
 * and logs the level start. onViewCreated binds the countdown, lives, title and both cards before
 * refreshChallengeView fills them from the engine's current challenge. Engine callbacks update the
 * clock, hide lives on mistakes and animate won cards, and after each win animation the engine is
 * asked to schedule its next automatic move. A win on a part that is not the last advances to the
 * next part in place, while the final part or a timeout goes to the base end-of-game flow;
 * continueGame chooses between advancing, restarting and simply resuming after a pause.
 */
package com.david.spotit.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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

import app.card.MainIconCard;

import app.text.TextFormat;

import app.util.Preferences;
import app.sound.SoundPlayer;

import app.welcome.FullScreenToast;

import com.david.spotit.R;
import com.david.spotit.managers.MyApplication;
import com.david.spotit.model.Challenge;
import com.david.spotit.model.GameEngine;

import androidx.core.view.ViewCompat;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.util.concurrent.TimeUnit;

public class SingleGameFragment extends GameFragment {
    public static final String LOG_TAG = SingleGameFragment.class.getSimpleName();
    /**
     * Shared by all instances and reassigned by each onCreate; the alarm pair is used when 3 or
     * fewer seconds remain.
     */
    public static int alarmTextColor;
    public static int normalTextColor;
    public static int alarmShadowColor;
    public static int normalShadowColor;
    private TextView countdownView;
    private MainIconCard mainCardHolder;
    private MainIconCard nextMainCardHolder;
    private MainIconCard playerCardHolder;
    private TextView challengeTitleView;
    /**
     * Ordered life3, life2, life1, so the first mistake hides life3.
     */
    private View[] lifeViews;

    /**
     * Needs the countdown, title, lives and player card to be bound; onViewCreated calls it only
     * after assigning them.
     */
    private void refreshChallengeView() {
        Challenge challenge = game.getChallenge();
        // timeLeft is in milliseconds, and integer division turns 4500 into 4 seconds for the
        // clock.
        onClockTick(game.getTimeLeft() / 1000L);
        // Level and part are shown 1-based, so level 0 part 0 reads as 1 and 1; the time to solve
        // is converted from milliseconds to seconds.
        challengeTitleView.setText(
                TextFormat.format(getString(R.string.challenge_title, challenge.getLevel() + 1,
                challenge.getLevelPart() + 1, challenge.getTarget(),
                game.getChallenge().getTimeToSolve() / 1000L)));
        // The player's score label starts at the target and counts the cards still needed.
        playerCardHolder.setScore(challenge.getTarget());
        int playerWrong = game.getPlayersWrong(0);
        // With 2 mistakes, indices 0 and 1 (life3 and life2) are hidden and life1 stays visible.
        for (int life = 0; life < lifeViews.length; life++)
            lifeViews[life].setVisibility(life < playerWrong ? View.INVISIBLE : View.VISIBLE);
    }

    public static SingleGameFragment newInstance() {
        Bundle args = new Bundle();
        SingleGameFragment fragment = new SingleGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmTextColor = getResources().getColor(android.R.color.holo_red_light);
        normalTextColor = getResources().getColor(android.R.color.secondary_text_dark);
        alarmShadowColor = getResources().getColor(android.R.color.white);
        normalShadowColor = getResources().getColor(R.color.accent);
        // Single player at index 0; the score and mistake queries in this class use that index.
        game = new GameEngine(this, new int[]{0}, false);
        Bundle data = new Bundle();
        // The analytics level name uses the raw 0-based level, unlike the 1-based title.
        data.putString("level_name", "level " + game.getChallenge().getLevel());
        MyApplication.getAnalytics().logEvent("level_start", data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_single, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the holders lets the next onViewCreated bind fresh views; nextMainCardHolder is
        // rebuilt lazily on the next win.
        mainCardHolder = null;
        nextMainCardHolder = null;
        playerCardHolder = null;
        lifeViews = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The countdown font is loaded from the app's assets each time the view is created.
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/digital_mono.ttf");
        mainCardHolder = new MainIconCard(view.findViewById(R.id.main_card));
        playerCardHolder = new MainIconCard(view.findViewById(R.id.player_card),
                (ViewGroup) view.findViewById(R.id.score_panel_player),
                game, 0, true);
        countdownView = view.findViewById(R.id.countdown_textview);
        countdownView.setTypeface(myTypeface);
        lifeViews = new View[] {
                view.findViewById(R.id.life3),
                view.findViewById(R.id.life2),
                view .findViewById(R.id.life1)
        };
        challengeTitleView = view.findViewById(R.id.challenge_title);
        // Must follow the assignments above, since it touches the countdown, title, lives and
        // player card.
        refreshChallengeView();
        mainCardHolder.showIcons(game.getMainCard());
        playerCardHolder.showIcons(game.getPlayerCard(0));
    }

    @Override
    String[] getPlayerNames() {
        // Single mode has no player names to report.
        return null;
    }

    @Override
    public void restartGame() {
        super.restartGame();
        // Redraws the title, clock, lives and target after the base restart.
        refreshChallengeView();
    }

    @Override
    public void continueGame() {
        super.continueGame();
        // Reaching exactly the target moves to the next challenge part; otherwise a spent clock or
        // LIVES_COUNT mistakes restart the challenge. Either way the game is then unpaused.
        if (game.getPlayersScore()[0] == game.getChallenge().getTarget()) {
            game.goToNextPart();
            refreshChallengeView();
        } else if (game.getTimeLeft() <= 0 || game.getPlayersWrong(0) >= GameEngine.LIVES_COUNT)
            restartGame();
        game.setGamePaused(false);
    }

    @Override
    public void onClockTick(long secondsLeft) {
        // Formats mm:ss with minutes taken modulo 60: 75 s gives 01:15, and 3725 s gives 02:05
        // because the hour is dropped.
        String countdownString = String.format("%02d:%02d",
                TimeUnit.SECONDS.toMinutes(secondsLeft) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.SECONDS.toSeconds(secondsLeft) % TimeUnit.MINUTES.toSeconds(1));
        // The hurry animation and alarm sound fire only on the tick for exactly 3 s, while the
        // colours stay alarmed for 2, 1 and 0.
        if (secondsLeft == 3) {
            countdownView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hurry));
            SoundPlayer.getInstance().play(R.raw.alarming);
        }
        boolean alarming = secondsLeft <= 3;
        countdownView.setTextColor(alarming ? alarmTextColor : normalTextColor);
        // Keeps the existing shadow radius and offsets and swaps only the shadow colour.
        countdownView.setShadowLayer(countdownView.getShadowRadius(),
                countdownView.getShadowDx(), countdownView.getShadowDy(),
                alarming ? alarmShadowColor : normalShadowColor);
        countdownView.setText(countdownString);
    }

    @Override
    public void onGameEnd(int winnerPlayerIndex) {
        Log.d(LOG_TAG, "onGameEnd() called with: winnerPlayerIndex = ["
                + winnerPlayerIndex + "]");
        // A negative winner index means the clock ran out.
        boolean timeRanOut = winnerPlayerIndex < 0;
        if (!timeRanOut) {
            Challenge challenge = game.getChallenge();
            // The next challenge index is saved and reported even when the level goes on, so
            // progress is kept part by part.
            int nextChallenge = 1 + challenge.getChallengeIndex();
            Preferences.putInt("singleModeChallengeIndex", nextChallenge);
            listener.submitNewLevel(nextChallenge);
            // The final part ends the level through the base flow and logs a level_start event
            // with success set; earlier parts advance in place and show a level-up toast.
            if (challenge.isLastLevelPart()) {
                super.onGameEnd(winnerPlayerIndex);
                Bundle data = new Bundle();
                data.putString("level_name", "level " + game.getChallenge().getLevel());
                data.putBoolean("success", true);
                MyApplication.getAnalytics().logEvent("level_start", data);
            }
            else {
                game.goToNextPart();
                refreshChallengeView();
                // The toast is added only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    FullScreenToast levelUpToast = FullScreenToast.newInstance("GOOD", "Level up, keep going!");
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, levelUpToast, FullScreenToast.TAG).commit();
                }
            }
        }
        else
            super.onGameEnd(winnerPlayerIndex);
    }

    @Override
    public void onPlayerWrong(int playerIndex, int wrongCount) {
        // wrongCount must be 1 to 3 to index the three lives: 1 hides life3 and 3 hides life1.
        lifeViews[wrongCount - 1].setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayerPenalty(int playerIndex, int penaltyTimeSeconds) {
        // Every penalty goes to the single player's card.
        playerCardHolder.setStopCount(penaltyTimeSeconds);
    }

    @Override
    public void onPlayerWonCard(final boolean lastRound, final int fromPlayerIndex, final int fromPlayersScore) {
        // Cleared in the slide-down listener below, just before the next automatic move is
        // scheduled.
        game.setAnimating(true);
        final MainIconCard mainCardHolder = this.mainCardHolder;
        View currentCardView = mainCardHolder.getCardView();
        if (nextMainCardHolder == null) {
            // The first win creates the overlay, sized to the main card and placed at its Y so it
            // covers the main card.
            nextMainCardHolder = new MainIconCard(getView().findViewById(R.id.next_main_card));
            nextMainCardHolder.resize(currentCardView.getHeight());
            nextMainCardHolder.getCardView().setY(currentCardView.getY());
        }
        final MainIconCard nextMainCardHolder = this.nextMainCardHolder;
        int timeout = getResources().getInteger(R.integer.win_card_animation_duration);
        final MainIconCard playerCardHolder = this.playerCardHolder;
        final TextView playerScoreView = playerCardHolder.getScoreView();
        Animation animation;
        Animation scaleAnimation;
        final View playerCardView = playerCardHolder.getCardView();
        TranslateAnimation translateUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, playerCardView.getY() - currentCardView.getY());
        translateUpAnimation.setDuration(timeout);
        translateUpAnimation.setInterpolator(new FastOutSlowInInterpolator());
        nextMainCardHolder.getCardView().setVisibility(View.VISIBLE);
        // The overlay copies the main card before the main card is given the engine's new one, so
        // the overlay holds the card just won, which then slides down to the player card.
        nextMainCardHolder.copyStateFrom(mainCardHolder);
        nextMainCardHolder.getCardView().startAnimation(translateUpAnimation);
        View scorePanel = (View) playerScoreView.getParent();

        // Offset from the player card to its score label; for fromPlayerIndex 1 it moves one label
        // height plus score_panel_space further along X, to the next label. Example: a label at X
        // 20 in a panel at X 300, a card at X 100 with height 400 and a label height of 40 give
        // 40, or 40 + 40 + space for player 1.
        float targetX = playerScoreView.getX() + scorePanel.getX() -
                (playerCardView.getX() + playerCardView.getMeasuredHeight() / 2 - playerScoreView.getMeasuredHeight() / 2) +
                (fromPlayerIndex == 1 ? playerScoreView.getMeasuredHeight() + getResources().getDimension(R.dimen.score_panel_space) : 0);
        float targetY = playerScoreView.getY() + scorePanel.getY() -
                (playerCardView.getY() + playerCardView.getMeasuredHeight() / 2 - playerScoreView.getMeasuredHeight() / 2);
        // Shrinks the card to the label's width around its centre; a 40 px label and a 400 px card
        // give 0.1.
        float currentToNextRatio = (float) playerScoreView.getMeasuredWidth() / (float) playerCardView.getMeasuredWidth();
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.player_win_card);
        scaleAnimation = new ScaleAnimation(
                1, currentToNextRatio,
                1, currentToNextRatio,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        ((AnimationSet) animation).addAnimation(scaleAnimation);
        // Moves only along X, while the next one moves only along Y; their different interpolators
        // curve the path.
        TranslateAnimation translateRightAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, targetX,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0);
        TranslateAnimation translateLeftAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, targetY);
        translateRightAnimation.setInterpolator(new DecelerateInterpolator());
        translateLeftAnimation.setInterpolator(new FastOutSlowInInterpolator());
        ((AnimationSet) animation).addAnimation(translateRightAnimation);
        ((AnimationSet) animation).addAnimation(translateLeftAnimation);
        // The player card itself flies into the label while the overlay slides into its place.
        playerCardView.startAnimation(animation);

        mainCardHolder.showIcons(game.getMainCard());
        mainCardHolder.getCardView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.next_card_grow));
        final Animation scaleUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.score_grow);
        playerScoreView.startAnimation(scaleUpAnimation);
        ViewCompat.animate(playerScoreView).translationZ(8f).start();

        // Completion follows the overlay's slide-down, which lasts win_card_animation_duration.
        translateUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation scaleDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.score_grow_reverse);
                playerScoreView.startAnimation(scaleDownAnimation);
                ViewCompat.animate(playerScoreView).translationZ(0f).start();
                // Shows the cards still needed: a target of 10 and a score of 3 leave 7.
                playerCardHolder.setScore(game.getChallenge().getTarget() - fromPlayersScore);
                // The won card becomes the new player card before the overlay is hidden.
                playerCardHolder.copyStateFrom(nextMainCardHolder);
                nextMainCardHolder.getCardView().setVisibility(View.GONE);
                game.setAnimating(false);
                // Scheduled after the animating flag is cleared, once this win's animation has
                // finished.
                game.scheduleNextAutomaticPlayerMove();
                // On the last round the win goes to onGameEnd, which either advances the part or
                // ends the level.
                if (lastRound)
                    onGameEnd(fromPlayerIndex);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
