/*
 * Runs a multiplayer round whose state comes from the shared ServerManager. onCreate rebuilds a
 * GameRemoteEngine from the arguments packed by newInstance, stores it in the base-class game
 * field and registers this fragment so that server pushes reach onGameStateUpdated, which hands
 * them to the engine. onViewCreated needs playerCount from onCreate to trim the score and name
 * panels and to bind the local card. Engine callbacks then drive the UI: penalties for the local
 * player go to its card holder, and card wins run animations that keep game.setAnimating(true)
 * until the score pulse ends. onDestroy removes the listener and tears the engine down.
 */
package com.david.spotit.ui;

import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.card.MainIconCard;

import app.game.ServerManager;

import app.welcome.ScoreFragment;

import com.david.spotit.R;
import com.david.spotit.model.GameMetadata;
import com.david.spotit.model.GameRemoteEngine;
import com.david.spotit.model.GameState;

import androidx.core.view.ViewCompat;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class RemoteGameFragment extends GameFragment implements ServerManager.GameStateListener {
    /**
     * Score labels indexed by player: slot 0 is the label in the local panel, and slots 1 to
     * playerCount - 1 are the odd children of the remote score panel.
     */
    private TextView[] playerScoreViews;
    private LinearLayout remoteScorePanel;
    private GameRemoteEngine remoteGame;
    /**
     * Holders for the shared centre card, for the overlay copy used during win animations (created
     * on the first win), and for the local player's card.
     */
    private MainIconCard mainCardHolder;
    private MainIconCard nextMainCardHolder;
    private MainIconCard playerCardHolder;
    /**
     * Taken from the length of the players array in onCreate; it sizes playerScoreViews and
     * decides which remote panel children are kept.
     */
    private int playerCount;

    /**
     * Packs the id, metadata and initial state as parcelables so that onCreate can rebuild the
     * engine when the fragment is recreated.
     */
    public static RemoteGameFragment newInstance(String gameId, GameMetadata metadata, GameState initial) {
        Bundle args = new Bundle();
        RemoteGameFragment fragment = new RemoteGameFragment();
        args.putString("id", gameId);
        args.putParcelable("meta", metadata);
        args.putParcelable("state", initial);
        // A zero-filled array with one slot per user in the metadata; its length becomes
        // playerCount, so three users give three slots.
        args.putIntArray("players", new int[metadata.getUsers().size()]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here and is undone in onDestroy, so state pushes are forwarded for
        // the whole life of the fragment.
        ServerManager.INSTANCE.onGameStateListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // players is the base-class field, and the engine receives this same array.
            players = arguments.getIntArray("players");
            playerCount = players.length;
            String id = arguments.getString("id");
            GameMetadata meta = arguments.getParcelable("meta");
            GameState state = arguments.getParcelable("state");
            remoteGame = new GameRemoteEngine(id, meta, state, this, players);
            // Pointing the base-class game field at the remote engine makes inherited GameFragment
            // code act on the server-backed state.
            game = remoteGame;
        } else {
            // Without arguments there is nothing to build the engine from, so the fragment leaves
            // the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_game, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before the engine is torn down stops further server states from being
        // handed to it.
        ServerManager.INSTANCE.removeGameStateListener(this);
        remoteGame.onDestroy();
    }

    @Override
    String[] getPlayerNames() {
        return remoteGame.getUserNames();
    }

    @Override
    protected ScoreFragment createResultFragment(int winnerPlayerIndex) {
        // The result screen receives the game id, the winner index, the engine's current scores
        // and the user names supplied by the server.
        return ScoreFragment.newInstance(remoteGame.getGameId(), winnerPlayerIndex, game.getPlayersScore(), getPlayerNames());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The array length comes from onCreate, so this relies on onCreate having found arguments.
        playerScoreViews = new TextView[playerCount];
        remoteScorePanel = view.findViewById(R.id.score_panel_remote_players);
        LinearLayout remotePlayerNamesPanel = view.findViewById(R.id.names_panel_remote_players);
        int[] playersScore = remoteGame.getPlayersScore();
        View localPlayerScorePanelView = view.findViewById(R.id.score_panel_player);
        // Slot 0 is the local player's label, found inside the local score panel.
        playerScoreViews[0] = localPlayerScorePanelView.findViewById(R.id.score_textview);
        playerScoreViews[0].setText(String.valueOf(playersScore[0]));
        // Odd children hold the remote players' scores; drop the ones beyond the player count.
        for (int i = remoteScorePanel.getChildCount() - 1; i >= 0; i--) {
            // Children at or past (playerCount - 1) * 2 + 1 are extra: with 3 players the bound is
            // 5, so children 5 and above are removed. Walking from the last child down keeps the
            // indices of the children not yet visited valid after each removal.
            if ((playerCount - 1) * 2 + 1 <= i)
                remoteScorePanel.removeViewAt(i);
            else if (i % 2 == 1) {
                // Odd child i belongs to player i / 2 + 1, so child 1 maps to player 1 and child 3
                // to player 2.
                int index = i / 2 + 1;
                playerScoreViews[index] = (TextView) remoteScorePanel.getChildAt(i);
                playerScoreViews[index].setText(String.valueOf(playersScore[index]));
            }
        }
        String[] userNames = remoteGame.getUserNames();
        ((TextView) localPlayerScorePanelView.findViewById(R.id.name_player_local)).setText(userNames[0]);
        // Child i of the names panel names player i + 1. With 2 user names, child 0 gets
        // userNames[1] and every later child is removed, again walking backwards so that removals
        // do not shift children still to be visited.
        for (int i = remotePlayerNamesPanel.getChildCount() - 1; i >= 0; i--) {
            int index = i + 1;
            if (index < userNames.length)
                ((TextView) remotePlayerNamesPanel.getChildAt(i)).setText(userNames[index]);
            else
                remotePlayerNamesPanel.removeViewAt(i);
        }
        mainCardHolder = new MainIconCard(view.findViewById(R.id.main_card));
        // The local card is tied to the local score panel, the engine and player index 0.
        playerCardHolder = new MainIconCard(view.findViewById(R.id.player_card), (ViewGroup) localPlayerScorePanelView, game, 0, true);
        mainCardHolder.showIcons(game.getMainCard());
        playerCardHolder.showIcons(game.getPlayerCard(0));
    }

    @Override
    public void restartGame() {
        super.restartGame();
        // After the base restart, every player's label is reset to 0.
        for (int i = 0; i < playerScoreViews.length; i++)
            playerScoreViews[i].setText("0");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shift indices above 0 by one to match the base class's option order.
        if (which > 0) which++;
        // After the shift the base class receives 0 or a value of 2 and above, so index 1 from
        // this dialog's options arrives as 2.
        super.onClick(dialog, which);
    }

    @Override
    public void onPlayerPenalty(int playerIndex, int penaltyTimeSeconds) {
        // Only the local player's card shows a penalty; penalties for remote players are not shown
        // here.
        if (playerIndex == 0)
            playerCardHolder.setStopCount(penaltyTimeSeconds);
    }

    @Override
    public void onPlayerWonCard(final boolean lastRound, final int fromPlayerIndex, final int fromPlayersScore) {
        View activityRoot = getView();
        // Server callbacks can arrive after the view or activity is gone, and the win is then
        // skipped without animating.
        if (activityRoot == null || game == null || getActivity() == null) return;
        // Cleared in the score-pulse listener below, so the flag stays set for the whole sequence.
        game.setAnimating(true);
        final MainIconCard mainCardHolder = this.mainCardHolder;
        View currentCardView = mainCardHolder.getCardView();
        // Created on the first win, sized to the main card's height and given a top margin equal
        // to the main card's Y, so it sits over the main card.
        if (nextMainCardHolder == null) {
            nextMainCardHolder = new MainIconCard(activityRoot.findViewById(R.id.next_main_card));
            nextMainCardHolder.resize(currentCardView.getHeight());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) nextMainCardHolder.getCardView().getLayoutParams();
            params.setMargins(0, (int) currentCardView.getY(), 0, 0);
        }
        final MainIconCard nextMainCardHolder = this.nextMainCardHolder;
        int timeout = getResources().getInteger(R.integer.win_card_animation_duration);
        final MainIconCard playerCardHolder = this.playerCardHolder;
        final TextView playerScoreView = playerScoreViews[fromPlayerIndex];
        Animation animation;
        Animation scaleAnimation;
        View playerCardView = playerCardHolder.getCardView();
        nextMainCardHolder.getCardView().setVisibility(View.VISIBLE);
        // The overlay takes the main card's current icons before the main card is given the
        // engine's new one further down, so the overlay holds the card just won.
        nextMainCardHolder.copyStateFrom(mainCardHolder);
        // If the local player won, the overlay copy slides down to the local card's place while
        // the local card itself shrinks and flies into its score label. If a remote player won,
        // the overlay copy itself shrinks and flies into that player's label.
        if (fromPlayerIndex == 0) {
            TranslateAnimation translateUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, playerCardView.getY() - currentCardView.getY());
            translateUpAnimation.setDuration(timeout);
            translateUpAnimation.setInterpolator(new FastOutSlowInInterpolator());
            nextMainCardHolder.getCardView().startAnimation(translateUpAnimation);
            View scorePanel = (View) playerScoreView.getParent();

            // Offset from the card to the score label, where the label's position is raised by its
            // panel's X and Y. Example: a label at X 20 in a panel at X 300, a card at X 100 with
            // height 400 and a label height of 40 give 320 - (100 + 200 - 20) = 40.
            float targetX = playerScoreView.getX() + scorePanel.getX() -
                    (playerCardView.getX() + playerCardView.getMeasuredHeight() / 2 - playerScoreView.getMeasuredHeight() / 2);
            float targetY = playerScoreView.getY() + scorePanel.getY() -
                    (playerCardView.getY() + playerCardView.getMeasuredHeight() / 2 - playerScoreView.getMeasuredHeight() / 2);
            // Scale factor that shrinks the card to the label's width around the card's centre; a
            // 40 px label and a 400 px card give 0.1.
            float currentToNextRatio = (float) playerScoreView.getMeasuredWidth() / (float) playerCardView.getMeasuredWidth();
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.player_win_card);
            scaleAnimation = new ScaleAnimation(
                    1, currentToNextRatio,
                    1, currentToNextRatio,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            ((AnimationSet) animation).addAnimation(scaleAnimation);
            // This translation moves only along X by targetX, and the next one moves only along Y
            // by targetY; their different interpolators make the flight curve instead of running
            // straight.
            translateUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, targetX,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0);
            TranslateAnimation translateLeftAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, targetY);
            translateUpAnimation.setInterpolator(new DecelerateInterpolator());
            translateLeftAnimation.setInterpolator(new FastOutSlowInInterpolator());
            ((AnimationSet) animation).addAnimation(translateUpAnimation);
            ((AnimationSet) animation).addAnimation(translateLeftAnimation);
            playerCardView.startAnimation(animation);
        } else {
            // Same geometry as the local case, but measured against the main card, because the
            // overlay copy of the main card is what flies.
            View scorePanel = (View) playerScoreView.getParent();

            float targetX = playerScoreView.getX() + scorePanel.getX() -
                    (currentCardView.getX() + currentCardView.getMeasuredHeight() / 2 - playerScoreView.getMeasuredHeight() / 2);
            float targetY = playerScoreView.getY() + scorePanel.getY() -
                    (currentCardView.getY() + currentCardView.getMeasuredHeight() / 2 - playerScoreView.getMeasuredHeight() / 2);
            float currentToNextRatio = (float) playerScoreView.getMeasuredWidth() / (float) currentCardView.getMeasuredWidth();
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.player_win_card);
            scaleAnimation = new ScaleAnimation(
                    1, currentToNextRatio,
                    1, currentToNextRatio,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            ((AnimationSet) animation).addAnimation(scaleAnimation);
            TranslateAnimation translateUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, targetX,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0);
            TranslateAnimation translateLeftAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, targetY);
            translateUpAnimation.setInterpolator(new DecelerateInterpolator());
            translateLeftAnimation.setInterpolator(new FastOutSlowInInterpolator());
            ((AnimationSet) animation).addAnimation(translateUpAnimation);
            ((AnimationSet) animation).addAnimation(translateLeftAnimation);
            // Only the overlay moves here; the local card stays where it is.
            nextMainCardHolder.getCardView().startAnimation(animation);
        }

        // The main card now shows the engine's new main card and grows in while the overlay flies
        // off.
        mainCardHolder.showIcons(game.getMainCard());
        mainCardHolder.getCardView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.next_card_grow));
        final Animation scaleUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.score_grow);
        playerScoreView.startAnimation(scaleUpAnimation);
        ViewCompat.animate(playerScoreView).translationZ(8f).start();

        // Completion is tied to the end of the score label's grow animation, not to the card
        // flights.
        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation scaleDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.score_grow_reverse);
                playerScoreView.startAnimation(scaleDownAnimation);
                ViewCompat.animate(playerScoreView).translationZ(0f).start();

                // Labels are refreshed from the engine only after the pulse, so the new score
                // appears as the card lands.
                for (int i = 0; i < playerScoreViews.length; i++)
                    playerScoreViews[i].setText(Integer.toString(game.getPlayersScore()[i]));
                // When the local player won, the won card held by the overlay becomes the local
                // card.
                if (fromPlayerIndex == 0)
                    playerCardHolder.copyStateFrom(nextMainCardHolder);
                nextMainCardHolder.getCardView().setVisibility(View.GONE);
                game.setAnimating(false);
                // On the last round, the end-of-game flow starts only after the animation, with
                // the winner's index.
                if (lastRound)
                    onGameEnd(fromPlayerIndex);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onGameStateUpdated(GameState gameState) {
        // The engine receives each pushed state; nothing is drawn here.
        remoteGame.setGameState(gameState);
    }

    @Override
    protected int getBackOptionsRes() {
        // Remote games use their own back-dialog options, which onClick re-indexes.
        return R.array.game_remote_back_popup_options;
    }

}
