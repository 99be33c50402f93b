/*
 * Main card variant that raises elevation, randomizes rotations whenever icons change, and scales
 * the card and each icon to the card's measured size. The card starts invisible. A global layout
 * listener resizes it on every layout pass with non-zero size and, once height equals width, shows
 * the card and unregisters itself. copyStateFrom mirrors another card's rotations and images.
 */
package app.card;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.david.spotit.R;
import com.david.spotit.model.Card;
import com.david.spotit.model.GameEngine;

import androidx.core.view.ViewCompat;

import util.RandomUtil;

import sizing.ToastHelper;

public class MainIconCard extends IconCard {
    public final static String TAG = MainIconCard.class.getSimpleName();

    /**
     * Icon edge lengths as percentages of the card size, indexed like the icon buttons; for a 500
     * px card, icon 5 gets 30 * 500 / 100 = 150 px.
     */
    private static final int[] ICON_SIZE_PERCENTS =
            new int[]{16, 18, 14, 20, 25, 30, 25, 15};

    /**
     * Display-only card with no stats, no controller and player index -1, so the base constructor
     * disables all buttons.
     */
    public MainIconCard(ViewGroup cardView) {
        this(cardView, null, null, -1, false);
    }

    public MainIconCard(ViewGroup cardView, ViewGroup statsView, GameEngine controller, int playerIndex, boolean enabled) {
        super(cardView, statsView, controller, playerIndex, enabled);

        ViewCompat.setElevation(cardView, cardView.getResources().getDimensionPixelSize(R.dimen.main_card_elevation));
        if (statsView != null) {
            ViewCompat.setElevation(statsView, cardView.getResources().getDimensionPixelSize(R.dimen.main_card_elevation));
        }

        cardView.setVisibility(View.INVISIBLE);   // will be set visible once the size is calculated

        cardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
             @Override
             public void onGlobalLayout() {
                 // A 0x0 size means the view has not been measured yet, so nothing is resized.
                 if (MainIconCard.this.cardView.getHeight() == 0 && MainIconCard.this.cardView.getWidth() == 0) {
                     return;
                 }

                 if (MainIconCard.this.cardView.getHeight() == MainIconCard.this.cardView.getWidth()) {
                     cardView.setVisibility(View.VISIBLE);
                     MainIconCard.this.cardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                 }

                 // Resizing to the smaller side squares the card, so a later layout pass can reach
                 // the equal-sides branch above.
                 int minDim = Math.min(MainIconCard.this.cardView.getHeight(), MainIconCard.this.cardView.getWidth());
                 Log.d(TAG, "cardSize = " + minDim);
                 resize(minDim);
             }
         });
    }

    private void rotateRandomly() {
        cardView.setRotation(RandomUtil.randomRotation());
        for (int i = 0; i < iconButtons.length; i++) {
            iconButtons[i].setRotation(RandomUtil.randomRotation());
        }
    }

    @Override
    public void showIcons(Card card) {
        super.showIcons(card);
        rotateRandomly();
    }

    public void copyStateFrom(MainIconCard target) {
        cardView.setRotation(target.getCardView().getRotation());
        ImageButton[] targetIcons = target.getIconButtons();
        // The target must have at least as many buttons; the same Drawable objects are set, so the
        // two cards share them.
        for (int i = 0; i < iconButtons.length; i++) {
            iconButtons[i].setRotation(targetIcons[i].getRotation());
            iconButtons[i].setImageDrawable(targetIcons[i].getDrawable());
        }
    }

    public void resize(int cardSize) {
        ToastHelper.setSize(cardView, cardSize);
        for (int i = 0; i < iconButtons.length; i++) {
            int iconSize = ICON_SIZE_PERCENTS[i] * cardSize / 100;
            ToastHelper.setSize(iconButtons[i], iconSize);
        }
    }
}
