/*
 * Finishes an animated card move, using the shared Sol.movingPile as the flying image and
 * Sol.isCardMoving as the busy flag. At start it hides the card and shows movingPile. At end, if
 * the drop was accepted, it removes the card from its source pile, pushes it onto the target pile,
 * flips a newly exposed face-down card and reports each step to the MoveListener. A rejected drop
 * instead animates movingPile back to the card's place and restores the card. Moves made during
 * undo are reported with Sol.UNDO_MOVE as the kind.
 */
package com.alvedor.solfree;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

public class PileAnimationListener implements AnimationListener {

	/**
	 * Target pile: it receives the card on an accepted drop and is where the return animation
	 * starts on a rejected one.
	 */
	private DeckView pile;	// 对应看有没有反面的牌亮出来
	private DownPileCard card;

	/**
	 * False means the drop was rejected and the card slides back.
	 */
	private boolean doingPush;

	private MoveListener mlistener;

	private boolean isUndo;

	public PileAnimationListener(DownPileCard card1, DeckView pile1,
			boolean doingPush, MoveListener mlistener, boolean isUndo) {
		card = card1;
		pile = pile1;
		this.doingPush = doingPush;
		this.mlistener = mlistener;
		this.isUndo = isUndo;
	}
	
	public void setMoveListener(MoveListener mlistener1){
		mlistener = mlistener1;
	}

	public void setIsUndo(boolean b) {
		isUndo = b;
	}

	public void onAnimationEnd(Animation animation) {
		try {
			// Read before the card is moved, so the report names the bottom card of the moving
			// stack.
			CardView movingCard = card.getDeckCard().Bottom(); // 移动的第1张牌
			
			Sol.movingPile.setAnimation(null);

			if (!doingPush) // 出现不能移动的情况)
			{
				onMoveBack();
				return;
			}

			CardView cvNext = null;	// 现在某叠下面一张的牌
			DeckView NextPile = null;
			// Only down piles record the source pile and the card about to be exposed; for other
			// piles the report passes a null source.
			if (DeckView.isDownPile(card.getDeckType())) {
				NextPile = card.getDeckView();
				cvNext = card.get2ndTopCard();
			}
			// 恢复用来做动漫的区域，从中删除移动的最上面那张牌
			Sol.movingPile.setVisibility(CardView.GONE);
			// Removing from the source before Push keeps the card from sitting in two decks at
			// once.
			card.getDeckView().deckCard.remove(card);
			card.getDeckView().deckChanged(false, card);

			// 当前牌前面加入到其他叠了, 且恢复自己的区域
			card.setVisibility(CardView.VISIBLE);
			pile.Push(card);

			if (cvNext != null && NextPile != null) {
				if (cvNext.isCardUp()) {
					if (mlistener != null) {
						mlistener.moved(true, NextPile, pile, movingCard, (isUndo ? Sol.UNDO_MOVE: 0));
					}
				} else {
					// A face-down card left on top is turned up and reported separately, with null
					// piles and kind 1, after the move itself.
					cvNext.flip();
					if (mlistener != null) {
						mlistener.moved(true, NextPile, pile, movingCard, (isUndo ? Sol.UNDO_MOVE: 0));
						mlistener.moved(false, null, null, cvNext, 1);
					}
				}
			}
			else {
				if (mlistener != null) {
					mlistener.moved(true, NextPile, pile, movingCard, (isUndo ? Sol.UNDO_MOVE: 0) );
				}
			}

			try {
				// Failures here are ignored so the busy flag below is still cleared.
				card.getDeckView().normalizeCard();
			} catch (Exception e) {
			}

			Sol.isCardMoving = false;
		}
		catch (Exception ex) {
		}
		finally	{
			// Clears the flag even when an earlier step threw.
			Sol.isCardMoving = false;
		}
	}
	
	/**
	 * Same steps as onAnimationEnd, but it reports the move before removing and pushing the card,
	 * and reports only for down piles.
	 */
	public void onAnimationEnd_Org(Animation animation) {
		
		Sol.movingPile.setAnimation(null);

		if (!doingPush) // 出现不能移动的情况)
		{
			onMoveBack();
		} else {

			if (DeckView.isDownPile(card.getDeckType())) {
				DeckView NextPile = card.getDeckView();
				CardView cvNext = card.get2ndTopCard();
				
				if (cvNext != null) {
					if (cvNext.isCardUp()) {
						if (mlistener != null) {
							mlistener.moved(true, NextPile, pile, card.getDeckCard().Bottom(), (isUndo ? Sol.UNDO_MOVE : 0));
						}
					} else {
						cvNext.flip();
						if (mlistener != null) {
							mlistener.moved(true, NextPile, pile, card.getDeckCard().Bottom(), (isUndo ? Sol.UNDO_MOVE : 0));
							mlistener.moved(false, null, null, cvNext, 1);
						}
					}
				} else {
					if (mlistener != null) {
						mlistener.moved(true, NextPile, pile, card.getDeckCard().Bottom(), (isUndo ? Sol.UNDO_MOVE : 0));
					}
				}
			}

			// 恢复用来做动漫的区域
			Sol.movingPile.setVisibility(CardView.GONE);
			card.getDeckView().deckCard.remove(card);
			card.getDeckView().deckChanged(false, card);

			card.setVisibility(CardView.VISIBLE);
			pile.Push(card);

			try {
				card.getDeckView().normalizeCard();
			} catch (Exception e) {
			}
			
			Sol.isCardMoving = false;
		}
	}

	
	private void onMoveBack(){
		
        // Animates from the target pile's position back to the card's own position.
        int[] leftTop = pile.getLocationInWindow();
        int[] cardXY = card.getLocationInWindow();

        // 移动回复
        TranslateAnimation anim = new TranslateAnimation(leftTop[0] ,cardXY[0],
              leftTop[1], cardXY[1]);
        
        // 显示movingcard
      	anim.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				try {
					Sol.movingPile.setAnimation(null);
					Sol.movingPile.setVisibility(CardView.GONE);
					card.setVisibility(CardView.VISIBLE);
					card.FlattenDownPileCard();
					Sol.isCardMoving = false;						
				} 
		    	catch (Exception ex)	    	{
		    		
		    	}
	    		Sol.isCardMoving = false;
			}
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationStart(Animation animation) {
				Sol.isCardMoving = true;
			}
       	});

      	// Keeps movingPile at the end point until it is hidden when the animation ends.
      	anim.setFillAfter(true); // (默认为false)
      	anim.setDuration(Sol.Duration_MoveCards);
      	Sol.movingPile.setVisibility(CardView.VISIBLE);
      	Sol.movingPile.startAnimation(anim);
		
	}

	

	public void onAnimationRepeat(Animation animation) {
        
	}

	
	public void onAnimationStart(Animation animation) {
		Sol.isCardMoving = true;
        try
        {
        	// Only the moving copy is visible during the flight.
        	card.setVisibility(CardView.GONE);
            Sol.movingPile.setVisibility(CardView.VISIBLE);
        }
    	catch (Exception ex)
    	{
    		
    	}
	}

}
