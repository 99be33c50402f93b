/*
 * Binds the eight icon buttons of a card layout, plus optional score and stop-count views, to a
 * GameEngine. The constructor looks every view up once. With a controller and enabled true, a tap
 * becomes an onPlayerClickedIcon call carrying the player index and the tapped button's position;
 * otherwise every button is disabled. showIcons, setScore and setStopCount then refresh the views
 * as the game changes.
 */
package app.card;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.david.spotit.R;
import com.david.spotit.model.Card;
import com.david.spotit.model.GameEngine;

public class IconCard implements View.OnClickListener {
    public static final String TAG = IconCard.class.getSimpleName();

    /**
     * Order matters: position i here is both the icon index reported on click and the index passed
     * to Card.getIconAt.
     */
    private static final int[] ICON_IDS =
            new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6, R.id.icon7, R.id.icon8};

    protected ViewGroup cardView;
    protected ViewGroup statsView;

    protected ImageButton[] iconButtons;
    protected TextView scoreView;
    protected TextView stopView;

    protected final GameEngine controller;
    protected final int playerIndex;

    public IconCard(ViewGroup cardView, ViewGroup statsView, GameEngine controller, int playerIndex, boolean enabled) {
        this.controller = controller;
        this.playerIndex = playerIndex;
        this.cardView = cardView;

        iconButtons = new ImageButton[ICON_IDS.length];
        for (int i = 0; i < iconButtons.length; i++) {
            iconButtons[i] = this.cardView.findViewById(ICON_IDS[i]);
        }

        // Without statsView, scoreView and stopView stay null, and setScore and setStopCount check
        // for that.
        if (statsView != null) {
            this.statsView = statsView;
            scoreView = statsView.findViewById(R.id.score_textview);
            stopView = statsView.findViewById(R.id.stop_textview);
        }

        if (controller != null && enabled) {
            for (int i = 0; i < iconButtons.length; i++) {
                iconButtons[i].setOnClickListener(this);
            }
        } else {
            for (int i = 0; i < iconButtons.length; i++) {
                iconButtons[i].setEnabled(false);
            }
        }
    }

    public ViewGroup getCardView() {
        return cardView;
    }

    public ImageButton[] getIconButtons() {
        return iconButtons;
    }

    public TextView getScoreView() {
        return scoreView;
    }

    /**
     * The card must supply at least eight icons, since getIconAt is called for positions 0 to 7.
     */
    public void showIcons(Card card) {
        for (int i = 0; i < iconButtons.length; i++) {
            iconButtons[i].setImageResource(card.getIconAt(i).getImage());
        }
    }

    public void setScore(int score) {
        if (scoreView != null) {
            scoreView.setText(Integer.toString(score));
        }
    }

    @Override
    public void onClick(View v) {
        // Finds the tapped button by identity; a view that is not one of the buttons is ignored.
        for (int i = 0; i < iconButtons.length; i++) {
            if (iconButtons[i] == v) {
                controller.onPlayerClickedIcon(playerIndex, i);
                return;
            }
        }
    }

    public void setStopCount(int remaining) {
        if (stopView == null) {
            return;
        }
        // Animates only on a visibility change: it fades out when the count drops to 0 while
        // shown, and grows in when the count turns positive while hidden; going from 3 to 2 just
        // updates the text.
        if (remaining == 0 && stopView.getVisibility() == View.VISIBLE) {
            Animation amin = AnimationUtils.loadAnimation(stopView.getContext(), android.R.anim.fade_out);
            stopView.startAnimation(amin);
        } else if (remaining > 0 && stopView.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(stopView.getContext(), R.anim.stop_grow);
            stopView.startAnimation(anim);
        }

        stopView.setVisibility(remaining > 0 ? View.VISIBLE : View.INVISIBLE);
        stopView.setText(Integer.toString(remaining));
    }
}
