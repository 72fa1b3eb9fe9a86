/*
 * Callback a Deck invokes with true for added cards, false for removed ones.
 */
package com.alvedor.solfree;

public interface DeckListener {
    void deckChanged(boolean isPush, Card card);
}
