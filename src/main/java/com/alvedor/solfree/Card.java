/*
 * Declares what the game needs from a playing card: its key, face state and size, the DeckView and
 * deck type it belongs to, its window position, and moves such as flipping, going up a pile and
 * animated pile moves reported to a MoveListener.
 */
package com.alvedor.solfree;

import android.graphics.Point;

public interface Card {
    int getKey();

    boolean isCardUp();

    boolean getShouldMoveThisCard(DeckView deckView);

    int getCardWidth();

    int getCardHeight();

    void setCardWidth(int width);

    void setCardHeight(int height);

    DeckView getDeckView();

    void setDeckView(DeckView deckView);

    DeckView.DeckType getDeckType();

    void setDeckType(DeckView.DeckType deckType);

    int IndexInParent();

    boolean canGoUpPile();

    Point getLocation();

    void setLocation(Point point);

    void normalize();

    void flip();

    void goUpPile(MoveListener moveListener);

    void animateMoveToPile(DeckView deckView, boolean doingPush, MoveListener moveListener, boolean isUndo);

    @Override
    String toString();

    void getLocationInWindow(int[] location);
}
