/*
 * Keeps the undo history of solitaire moves as a stack of solMove entries. PushMove records a
 * move, and PopMove undoes the newest one. When an entry has nextMove > 0, PopMove continues into
 * the entry below it, so a multi-card move is undone as one step. Each entry also stores its card
 * key and pile types as ints, so normalize can find the piles and cards again in Sol.pile.
 * updateUndoObjects rebinds stored references to new card and pile objects. solMove also replays a
 * move, either for a hint (showAvailableMove) or for an automatic move (doAutoMove).
 */
package com.alvedor.solfree;

import java.util.ArrayList;
import java.util.Stack;

public class SolMoves extends Stack {
	/**
	 * A nonzero nextMove means the entry pushed before this one belongs to the same undo step.
	 */
	public void PushMove(DeckView fromPile, DeckView toPile,
			CardView card, int nextMove) {
		push(new solMove(fromPile, toPile, card, nextMove));
	}

	public void PopMove(MoveListener moveListener) {
		if (size() == 0)
			return;

		solMove sm = (solMove) pop();
		// Piles are looked up again from the stored type values, so undo acts on the current pile
		// objects.
		sm.normalize();

		CardView mc = sm.card;
		Card dc = mc;
		if (DeckView.isDownPile(mc.getDeckType())) {
			// A card in a down pile is undone through the DownPileCard wrapper whose top matches
			// its key; if none matches, the popped entry is dropped without undoing.
			dc = getDownPileCard(mc);
			if (dc == null)
				return;
		}
		// no piles recorded: the move was a card flip
		if (sm.fromPile == null && sm.toPile == null) {
			// Flip entries are undone by flipping again and reporting UNDO_MOVE; isCardMoving is
			// true only during that.
			Sol.isCardMoving = true;
			if (dc instanceof CardView) {
				((CardView)dc).flip();	
				if (moveListener != null)
					moveListener.moved(false, null, null, ((CardView)dc), Sol.UNDO_MOVE);
			} else {
				((DownPileCard)dc).getDeckCard().get(0).flip();
				if (moveListener != null)
					moveListener.moved(false, null, null, ((DownPileCard)dc).getDeckCard().get(0), Sol.UNDO_MOVE);
			}
			Sol.isCardMoving = false;
			
		} else {
			Sol.isCardMoving = true;

			if (dc instanceof CardView) {
				if (sm.fromPile.getDeckType() == DeckView.DeckType.DECK_CARDS
						&& sm.toPile.getDeckType() == DeckView.DeckType.DECK_WASTE) {
					// Linked deck-to-waste entries are undone as one batch animation back to the
					// deck. The linked entries were already popped by getDeck2WasteMoves, so the
					// method returns here instead of recursing.
					ArrayList moves = getDeck2WasteMoves(sm);
					
					PileToPileAnimation animation = new PileToPileAnimation(
							sm.toPile, sm.fromPile, moves);
					animation.StartAnimate(true);
					return;
				} else if (sm.fromPile.getDeckType() == DeckView.DeckType.DECK_WASTE
						&& sm.toPile.getDeckType() == DeckView.DeckType.DECK_CARDS) {
					// While recycling the waste back into the deck, linked entries move their card
					// directly without animation. The recursion below continues into the next
					// entry, and the last entry, with nextMove 0, animates.
					if (sm.nextMove > 0) {
						if (sm.toPile.Top() != null) {

							Card c = sm.toPile.Pop();
							sm.fromPile.Push(c);
						}
					} else
						dc.animateMoveToPile(sm.fromPile, true,moveListener, true);
				} else
					dc.animateMoveToPile(sm.fromPile, true, moveListener,true);
			} else {
				dc.animateMoveToPile(sm.fromPile, true, moveListener,true);
			}
		}

		if (sm.nextMove > 0) {
			// Recursion depth equals the number of linked entries in the step.
			PopMove(moveListener);
		}
	}

	/**
	 * Gathers the first entry and the deck-to-waste entries below it. It stops after an entry with
	 * nextMove 0, which is included, or at the first entry of another kind.
	 */
	private ArrayList getDeck2WasteMoves(solMove firstMove) {
		ArrayList moves = new ArrayList();
		moves.add(firstMove);
		if (firstMove.nextMove == 0)
			return moves;
		
		while (size() > 0) {
			solMove sm = (solMove) pop();
			sm.normalize();
			if ((sm.fromPile.getDeckType() == DeckView.DeckType.DECK_CARDS)
					&& (sm.toPile.getDeckType() == DeckView.DeckType.DECK_WASTE)) {
				if (sm.nextMove > 0) {
					moves.add(sm);
				} else {
					moves.add(sm);
					break;
				}
			} else
				break;
		}
		return moves;
	}

	private DownPileCard getDownPileCard(CardView c) {
		DownPileCard dpc = null;
		DeckView mp = c.getDeckView();

		// Each item of the card's pile is cast to DownPileCard, and the one whose top card key
		// matches is returned.
		for (int i = 0; i < mp.Size(); i++) {
			DownPileCard t = (DownPileCard) mp.deckCard.get(i);
			if (t.getDeckCard().Top().getKey() == c.getKey()) {
				dpc = t;
				break;
			}
		}

		return dpc;
	}

	/**
	 * An index out of range is caught and gives null.
	 */
	public CardView getCardAt(int i) {
		try {
			solMove m = (solMove) this.get(i);
			return m.card;
		} catch (Exception ex) {
		}

		return null;
	}

	public void setCardAt(int i, CardView cv) {
		try {
			solMove m = (solMove) this.get(i);
			if (m != null)
				m.card = cv;
		} catch (Exception ex) {
		}
	}

	public class solMove {
		protected DeckView fromPile;
		protected DeckView toPile;
		protected CardView card;
		protected Card mycard;
		protected DownPileCard dpc;
		protected int intCardKey;
		protected int intFromPile;
		protected int intToPile;
		protected int nextMove;

		public solMove(DeckView _fromPile, DeckView _toPile, CardView card0,
				int _nextMove) {
			fromPile = _fromPile;
			toPile = _toPile;
			card = card0;
			// mycard is set by both constructors, while card is set only for a CardView and dpc
			// only for a DownPileCard.
			mycard = card0;
			intCardKey = card0.getKey();
			nextMove = _nextMove;

			if (fromPile != null)
				intFromPile = fromPile.getDeckType().getValue();
			else
				intFromPile = Sol.PILE.EMPTY.getValue();

			if (toPile != null)
				intToPile = toPile.getDeckType().getValue();
			else
				intToPile = Sol.PILE.EMPTY.getValue();

		}

		public solMove(DeckView _fromPile, DeckView _toPile,
				DownPileCard downCard, int _nextMove) {
			fromPile = _fromPile;
			toPile = _toPile;
			dpc = downCard;
			mycard = downCard;
			intCardKey = downCard.getKey();
			nextMove = _nextMove;

			if (fromPile != null)
				intFromPile = fromPile.getDeckType().getValue();
			else
				intFromPile = Sol.PILE.EMPTY.getValue();

			if (toPile != null)
				intToPile = toPile.getDeckType().getValue();
			else
				intToPile = Sol.PILE.EMPTY.getValue();
		}

		public void normalize() {
			if (this.intFromPile != Sol.PILE.EMPTY.getValue())
				this.fromPile = getPile(this.intFromPile);
			else
				this.fromPile = null;

			if (this.intToPile != Sol.PILE.EMPTY.getValue())
				this.toPile = getPile(this.intToPile);
			else
				this.toPile = null;

			// Only wrapper cards are found again by key; a plain CardView reference is kept.
			if (mycard instanceof DownPileCard)
				this.mycard = getMyCard(this.intCardKey);
		}

		private Card getMyCard(int intCardKey) {
			// The type values from DOWN1 to DOWN7 are used directly as indexes into Sol.pile.
			for (int i = Sol.PILE.DOWN1.getValue(); i <= Sol.PILE.DOWN7
					.getValue(); i++) {
				for (int t = 0; t < Sol.pile[i].Size(); t++) {
					Card m = Sol.pile[i].deckCard.get(t);
					if (m.getKey() == intCardKey)
						return m;
				}
			}

			return null;
		}

		private DeckView getPile(int intValue) {
			for (int i = 0; i < Sol.pile.length; i++) {
				// Returns the first pile whose type value matches, or null if none does.
				if (Sol.pile[i].getDeckType().getValue() == intValue) {
					return Sol.pile[i];
				}
			}

			return null;
		}

		public void showAvailableMove() {
			if (mycard == null)
				return;
			try {
				this.normalize();
				
				Sol.isCardMoving = true;
				// A hint runs the animation with the flag false; a down pile target is then
				// normalized, and any exception ends the hint silently.
				mycard.animateMoveToPile(toPile, false, null, false);
				if (DeckView.isDownPile(toPile)) {
					toPile.normalizeCard();
				}
			} catch (Exception ex) {
			}
		}

		public void doAutoMove(MoveListener moveListener, boolean animate) {
			if (this.mycard == null)
				return;
			try {
				this.normalize();
				if (animate) {
					Sol.isCardMoving = true;
					mycard.animateMoveToPile(toPile, true, moveListener,false);
				} else {
					// Without animation, the wrapper is inflated and the card it exposes is
					// flipped up before the object moves between piles.
					if (mycard instanceof DownPileCard) {
						DownPileCard dpc = (DownPileCard) mycard;
						dpc.InflateDownPileCard();
						flipDownCardInDownPile(dpc);
						fromPile.Remove(dpc);
						toPile.Push(dpc);
					} else {
						fromPile.Remove(mycard);
						toPile.Push(mycard);
					}
				}
			} catch (Exception ex) {
			}
		}

		private void flipDownCardInDownPile(DownPileCard dpc) {
			if (DeckView.isDownPile(dpc.getDeckType())) {
				CardView secondTopCard = dpc.get2ndTopCard();
				if (secondTopCard != null && !secondTopCard.isCardUp()) {
					secondTopCard.flip();
				}
			}
		}
	}

	/**
	 * Cards are rebound first by key, then every entry's piles are rebound by deck type; only the
	 * card field is rebound, not mycard.
	 */
	public void updateUndoObjects(DeckView[] deckviews, Card[] cards) {
		for (int i = 0; i < cards.length; i++) {
			CardView cv = (CardView) cards[i];
			updateUndoCards(cv);
		}

		for (int i = 0; i < this.size(); i++) {
			updateUndoPile((solMove) this.get(i), deckviews);
		}
	}

	private void updateUndoCards(CardView cv) {
		for (int i = 0; i < this.size(); i++) {
			solMove m = (solMove) this.get(i);
			if (m.card != null)
				if (m.card.getKey() == cv.getKey())
					m.card = cv;
		}
	}

	private void updateUndoPile(solMove solMove, DeckView[] deckviews) {
		for (int i = 0; i < deckviews.length; i++) {
			DeckView dv = deckviews[i];
			// Flip entries have null piles and are skipped.
			if (solMove.fromPile != null)
				if (solMove.fromPile.getDeckType() == dv.getDeckType())
					solMove.fromPile = dv;

			if (solMove.toPile != null)
				if (solMove.toPile.getDeckType() == dv.getDeckType())
					solMove.toPile = dv;
		}
	}
}
