/*
 * Opponent's card view that raises the stats panel's elevation and sizes every icon button to
 * GameActivity's card size. It also has helpers to rotate all icons to one angle and to turn each
 * stats child 90 degrees.
 */
package app.card;

import android.view.ViewGroup;

import com.david.spotit.R;
import com.david.spotit.model.GameEngine;
import com.david.spotit.ui.GameActivity;

import androidx.core.view.ViewCompat;

import sizing.ToastHelper;

public class OpponentCard extends IconCard {
    public final static String TAG = OpponentCard.class.getSimpleName();

    public OpponentCard(ViewGroup cardView, ViewGroup statsView, GameEngine controller, int playerIndex, boolean enabled) {
        super(cardView, statsView, controller, playerIndex, enabled);

        // Needs a non-null statsView, since elevation is set on it without a check; only
        // rotateStats handles null.
        ViewCompat.setElevation(statsView, cardView.getResources().getDimensionPixelSize(R.dimen.main_card_elevation));

        for (int i = 0; i < iconButtons.length; i++) {
            ToastHelper.setSize(iconButtons[i], GameActivity.getCardSize());
        }
    }

    public void rotateIcons(int angle) {
        for (int i = 0; i < iconButtons.length; i++) {
            iconButtons[i].setRotation(angle);
        }
    }

    public void rotateStats() {
        if (statsView == null)
            return;

        for (int i = 0; i < statsView.getChildCount(); i++) {
            statsView.getChildAt(i).setRotation(90);
        }
    }
}
