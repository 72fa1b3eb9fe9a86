/*
 * Callback reporting a finished card move: source and target piles, the card, and the operation
 * kind.
 */
package com.alvedor.solfree;

public interface MoveListener {
	void moved(boolean isMove, DeckView fromPile, DeckView toPile, CardView card,int oprkind);
}
