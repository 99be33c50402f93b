/*
 * Holds a card's eight icons and builds cards either from a list of icon ids or from a set of
 * existing cards. The merging constructor deals a card that shares exactly one icon with each
 * non-null card passed in. It fills its other slots with icons found on none of them, which is how
 * GameEngine keeps every pair of dealt cards matching on one icon.
 */
package com.david.spotit.model;

import java.util.Arrays;
import java.util.List;

import util.RandomUtil;

public class Card {
    public final static int NUMBER_OF_ICONS = 8;
    /**
     * Slots stay null when the id-list constructor rejects its input; indexOf still works on such
     * slots because it calls equals on the searched icon.
     */
    private final Icon[] mIcons = new Icon[NUMBER_OF_ICONS];

    public Card(List<Long> iconIds) {
        // A null list, or one whose size isn't eight, leaves every slot null instead of throwing.
        if (iconIds == null || iconIds.size() != NUMBER_OF_ICONS)
            return;

        for (int i = 0; i < NUMBER_OF_ICONS; i++) {
            int iconId = iconIds.get(i).intValue();
            // Ids outside the bounds of Icon.ICON_INSTANCES are replaced by a random icon rather
            // than rejected.
            if (iconId < 0 || iconId >= Icon.ICON_INSTANCES.length)
            {
                mIcons[i] = Icon.getRandomIconInstance();
            }
            else {
                mIcons[i] = Icon.getIconInstance(iconId);
            }
        }
    }

    public boolean contains(Icon icon) {
        return indexOf(icon) >= 0;
    }

    public Icon getIconAt(int i) {
        return mIcons[i];
    }

    public Icon getRandomIcon() {
        return getIconAt(RandomUtil.randomInt(mIcons.length));
    }

    public int indexOf(Icon icon) {
        if (icon == null) return -1;

        for (int i = 0; i < mIcons.length; i++) {
            if (icon.equals(mIcons[i])) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public String toString() {
        return "Card{" +
                "mIcons=" + Arrays.toString(mIcons) +
                '}';
    }

    public Card(Card... cards) {
        int numberOfClasses = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null) {
                numberOfClasses++;
            }
        }

        // Null entries are dropped so indexes into mergedCards and classesMatched line up;
        // GameEngine passes arrays whose undealt seats are still null.
        Card[] mergedCards = new Card[numberOfClasses];
        int index = 0;
        for (int i = 0; i < cards.length; i++) {
            if (cards[i] != null) {
                mergedCards[index] = cards[i];
                index++;
            }
        }

        // A placed icon marks every card holding it as matched, and no later icon may lie on a
        // matched card, so each input ends with exactly one common icon. With no non-null cards
        // this phase does nothing and all eight slots get random icons below.
        boolean[] classesMatched = new boolean[numberOfClasses];

        // Add one icon from each card (incompatible)
        for (int i = 0; i < classesMatched.length; i++) {

            Icon icon = mergedCards[i].getRandomIcon();
            // Don't add icon if it already exists on new Card
            if (contains(icon)) continue;

            // Don't add icon if it's from same class as previous matched
            boolean collidesWithMatched = false;
            for (int j = 0; j < classesMatched.length && !collidesWithMatched; j++) {
                if (mergedCards[j].contains(icon) && classesMatched[j]) {
                    collidesWithMatched = true;
                }
            }
            if (collidesWithMatched) {
                // Retrying the same card instead of moving on keeps it from being left without a
                // shared icon; an already matched card passes only when the shared icon is drawn,
                // and the contains test then skips it.
                i--;
                continue;
            }

            // At most one icon per merged card is placed here, so a free slot exists only while
            // there are no more than eight non-null cards.
            int slot = 0;
            do {
                slot = RandomUtil.randomInt(mIcons.length);
            } while (mIcons[slot] != null);
            mIcons[slot] = icon;

            // Mark all classes with this icon as matched
            for (int j = 0; j < numberOfClasses; j++) {
                if (mergedCards[j].contains(icon)) {
                    classesMatched[j] = true;
                }
            }

            // Determine if all classes are matched
            boolean allMatched = true;
            for (int j = 0; j < numberOfClasses; j++) {
                allMatched = allMatched && classesMatched[j];
            }
            // Stop if all classes are matched
            if (allMatched) break;
        }

        // Phase two walks i over filled slots and fills each empty one, so no input gains a second
        // shared icon.
        int i = 0;
        do {

            // Stop when Card is full with icons
            while (i < mIcons.length && mIcons[i] != null) {
                i++;
            }
            if (i == mIcons.length) break;

            // Fill the empty slot with an icon found neither on this card nor on any merged card
            Icon icon;
            boolean collidesWithMatched;
            do {
                icon = Icon.getRandomIconInstance();
                collidesWithMatched = contains(icon);
                for (int j = 0; j < numberOfClasses && !collidesWithMatched; j++) {
                    if (mergedCards[j].contains(icon)) {
                        collidesWithMatched = true;
                    }
                }
            } while (collidesWithMatched);

            mIcons[i] = icon;
            i++;
        } while (true);
    }
}
