/*
 * Represents one entry of a tableau column as a FrameLayout that stacks its own deck of CardView
 * children at computed vertical offsets. An entry is normal when it holds one card; inflating it
 * absorbs every entry after it in the parent DeckView, so the run can be animated and moved as one
 * unit. Flattening splits it back into single-card entries in the parent. Move decisions (to
 * another down pile via Sol.pile DOWN1..DOWN7, or to an up pile UP1..UP4) read the parent column's
 * entries and other piles' top cards, and animateMoveToPile drives the move through the shared
 * Sol.movingPile and a PileAnimationListener.
 */
package com.alvedor.solfree;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Acts as both a Card inside a DeckView and a listener of its own deck, which it re-lays out
 * whenever deckChanged is called.
 */
public class DownPileCard extends FrameLayout implements Card, DeckListener {

	/**
	 * Status records whether the entry is untouched, was split by FlattenDownPileCard, or absorbed
	 * later entries by InflateDownPileCard; fromInt returns null for any integer not matching a
	 * constant.
	 */
	public static enum Status{
		NORMAL(0), FLATTEN(1),  INFLATED(2);
		
		private int vValue;
		 
		private Status(int vValue) {
			this.vValue = vValue;
		}
		 
		public int getValue() {
			return vValue;
		}
	 
		public static Status fromInt(int i) {
			for(Status k: Status.values()) {
				if( k.getValue() == i ) {
					return k;
				}
			}
			return null;
		}
	}
	
	private View.OnTouchListener touchLsnr;
	private DeckView.DeckType deckType;
	private DeckView deckView;
	/**
	 * Cards of this entry; index 0 is drawn at offset 0 and each later index lower down, as
	 * computed by getCardLocation.
	 */
	public Deck<CardView> deckCard;

	private int width, height;
	protected Status curStatus; 
	private Point location;
	/**
	 * Per-card offsets rebuilt by getCardLocation; makePile reads entry i for card i, so the list
	 * must be rebuilt whenever deckCard changes size.
	 */
	protected ArrayList<Point> cardLoc;
	private Context ctx;
	/**
	 * Set by the first PushCard and never reset, not even by deckCard.clear() in copyCard.
	 */
	private boolean loaded = false;

	public DownPileCard(Context context) {
		super(context);
		ctx = context;
		width = Sol.cardWidth;
		height = Sol.cardHeight;
		deckCard = new Deck<CardView>();
		curStatus = Status.NORMAL;
		location = new Point();
		cardLoc = new ArrayList<Point>();		
	}

	public DownPileCard(Context context, AttributeSet attrs) {
		super(context, attrs);	
		ctx = context;
		width = Sol.cardWidth;
		height = Sol.cardHeight;
		deckCard = new Deck<CardView>();
		curStatus = Status.NORMAL;
		location = new Point();
		cardLoc = new ArrayList<Point>();
	}
	
	/**
	 * Wraps a single existing card as a new entry, taking its size, deck type and parent DeckView
	 * and sharing the given touch listener.
	 */
	public DownPileCard(Context context, CardView oldDownCard,
			View.OnTouchListener touchLsnr) {
		super(context);
		ctx = context;
		this.touchLsnr = touchLsnr;
		width = oldDownCard.getCardWidth();
		height = oldDownCard.getCardHeight();
		deckType = oldDownCard.getDeckType();
		deckView = oldDownCard.getDeckView();
		deckCard = new Deck<CardView>();
		setOnTouchListener(this.touchLsnr);
		curStatus = Status.NORMAL;
		location = new Point();
		cardLoc = new ArrayList<Point>();
		loadCard(oldDownCard);
	}
	
	private void loadCard(CardView newCard){
		PushCard( newCard );
	}

	public Deck<CardView> getDeckCard() {
		return deckCard;
	}
	/**
	 * Only the first push lays out the view directly and then registers this object as a listener
	 * of its deck; every later push only adds the card.
	 */
	public void PushCard(CardView in) {
		if ( loaded == false ){
			loaded = true;
			//initial state. 
			deckCard.Push(in);
			deckChanged(true, in);
			deckCard.addDeckListener(this);
		}else{
			deckCard.Push(in);
		}
	}

	public CardView PopCard() {
		return deckCard.Pop();
	}

	/**
	 * Returns a new one-card entry built from the popped card, or null when this entry is empty.
	 */
	public DownPileCard PopDownPileCard() {
		if ( Size()>0 ){
			return new DownPileCard( ctx, PopCard(), touchLsnr);
		}else{
			return null;
		}
	}
	
	public CardView DeQueueCard() {
		return deckCard.Dequeue();
	}

	/**
	 * Removes the card at index 1 and detaches its view from this layout so it can be re-parented
	 * in a new entry; returns null with fewer than two cards.
	 */
	public CardView DeQueue2ndCard() {
		if ( this.Size()> 1 ){
			CardView cv = deckCard.remove(1);
			removeView(cv);
			return cv;
		}else{
			return null;
		}
	}
	
	public DownPileCard DeQue2ndDownPileCard() {
		if ( this.Size()> 1 ){
			return new DownPileCard( ctx, DeQueue2ndCard(), touchLsnr);
		}else{
			return null;
		}
	}

	public DownPileCard DeQueDownPileCard() {
		if ( Size()>0 ){
			return new DownPileCard( ctx, DeQueueCard(), touchLsnr);
		}else{
			return null;
		}
	}
	
	/**
	 * Absorbs every entry after this one in the parent column into this entry. It returns without
	 * change when there is no parent or this entry is not found in it. Afterwards the layout
	 * height covers the lowest card and both this entry and the parent are redrawn.
	 */
	public void InflateDownPileCard() {
		if (deckView == null) {
			return;
		}
		
		int iPos = IndexInParent();

		if ( iPos < 0 ){
			return;
		}
		// Each pass removes the entry right after this one, so the loop ends once this entry is
		// last in the parent; an entry that is not a DownPileCard would fail the cast.
		while (deckView.Size() - 1 > iPos) {

			DownPileCard curDownCard = 
					(DownPileCard) deckView.deckCard.remove(iPos + 1);
			DeckView parent = curDownCard.deckView;
			// Taking from index 0 appends cards in their original order, so the run keeps its
			// sequence beneath this entry's cards.
			while (curDownCard.Size()>0) {
				CardView c = curDownCard.deckCard.remove(0);
				this.deckCard.push(c);
			}
			curDownCard.removeAllViews();
			parent.removeView(curDownCard);
			parent.deckCard.remove(curDownCard);
		}

		// Example: three cards with offsets 0, 20 and 40 give a height of cardHeight + 40; an
		// empty deck gives cardHeight.
		LayoutParams lp = (LayoutParams) getLayoutParams();
		getCardLocation();
		int last = cardLoc.size() - 1;
		if ( last >= 0 && last < cardLoc.size() ){
			lp.height = Sol.cardHeight + cardLoc.get(last).y;
		}else{
			lp.height = Sol.cardHeight;	
		}
		
		deckChanged(true, null);
		this.deckView.deckChanged(false, null);

		curStatus = Status.INFLATED;
	}

	public void setWidth(int i){
		width = i;
	}								
	
	public void setHeight(int i){
		height = i;
	}	

	/**
	 * Performs the same merge as InflateDownPileCard through DeckView.Remove, DeQueueCard and
	 * PushCard, without resizing the layout height.
	 */
	public void InflateDownPileCard_slow() {
		DeckView parent = null;
		
		if (deckView == null) {
			return;
		}
		int iPos = IndexInParent();
		if ( iPos < 0 ){
			return;
		}
		DownPileCard curDownCard ;
		while (deckView.Size() - 1 > iPos) {
			curDownCard = (DownPileCard) deckView.Remove(iPos + 1);
			parent = curDownCard.deckView;
			while (curDownCard.Size()>0) {
				CardView cv = curDownCard.DeQueueCard();
				this.PushCard(cv);
			}
			parent.removeView(curDownCard);
			parent.Remove(curDownCard);
		}
		deckChanged(true, null);
		this.deckView.deckChanged(false, null);

		curStatus = Status.INFLATED;
	}
	/**
	 * Merges the later entries like InflateDownPileCard but neither checks the index, removes
	 * views nor sets the status.
	 */
	public void InflateDownPileCard_org() {
		DeckView parent = null;
		
		if (deckView == null) {
			return;
		}
		int iPos = deckView.deckCard.indexOf(this);
		
		DownPileCard curDownCard ;
		while (deckView.deckCard.size() - 1 > iPos) {
			curDownCard = (DownPileCard) deckView.deckCard.remove(iPos + 1);
			parent = curDownCard.deckView;
			while (curDownCard.deckCard.size()>0) {
				CardView cv = curDownCard.deckCard.Dequeue();
				this.PushCard(cv);
			}
			parent.deckCard.remove(curDownCard);
		}
		deckChanged(true, null);
		this.deckView.deckChanged(false, null);
	}
	
	/**
	 * Splits a multi-card entry back into one-card entries placed directly after this one in the
	 * parent, leaving only one card here.
	 */
	public void FlattenDownPileCard() {
		if ( deckView == null ){
			return;
		}
		
		int iPos = IndexInParent();
		if ( iPos < 0 ){
			return;
		}

		// When this is the last entry, index-1 cards are peeled off and appended, which keeps
		// their order; otherwise popped cards are inserted at iPos + 1.
		boolean Append_to_end = (iPos == deckView.Size() - 1);

		DownPileCard curDownCard ;
		while (Size() > 1) {
			if (Append_to_end) {
				curDownCard = DeQue2ndDownPileCard();
				deckView.Add(curDownCard);
			} else {
				// Example: cards A,B,C at iPos 2 become entries C at 3, then B inserted at 3,
				// giving A | B | C in the parent.
				curDownCard = PopDownPileCard();
				deckView.Add(iPos + 1, curDownCard);
			}
		}
		deckChanged(false, null);
		deckView.deckChanged(true, null);
		// After flattening the entry holds one card and is not INFLATED, so isCardNormal returns
		// true again.
		curStatus = Status.FLATTEN;
	}
	/**
	 * Splits the entry like FlattenDownPileCard but works directly on the parent's deck and leaves
	 * the status unchanged.
	 */
	public void FlattenDownPileCard_Org() {
		if ( deckView == null ){
			return;
		}
		
		int iPos = deckView.deckCard.indexOf(this);
		
		boolean Append_to_end = (iPos == deckView.deckCard.size() - 1);

		DownPileCard curDownCard ;
		while (deckCard.size() > 1) {
			curDownCard = new DownPileCard( ctx, deckCard.Pop(), touchLsnr);
			if (Append_to_end) {
				deckView.deckCard.Push(curDownCard);
			} else {
				deckView.deckCard.add(iPos + 1, curDownCard);
			}
		}
		// Now don't forget the one here.
		deckChanged(false, null);
		deckView.deckChanged(true, null);
	}

	public int Size() {
		return deckCard.size();
	}

	/**
	 * Returns -1 both when there is no parent and when this entry is not in the parent's deck.
	 */
	public int IndexInParent() {
		if ( deckView != null ){
			return deckView.deckCard.indexOf(this);
		}else{
			return -1;
		}		
	}

	/**
	 * Requires a non-null parent.
	 */
	public boolean isLastInParent() {
		return deckView.deckCard.indexOf(this) == deckView.deckCard.size() - 1;
	}

	public void setCardStatus(Status flatten) {
		curStatus = flatten;
	}
	
	public Status getCardStatus() {
		return curStatus;
	}

	/**
	 * Key and face-up state are both taken from the card at index 0.
	 */
	public int getKey(){
		return deckCard.get(0).getKey();
	}
	
	@Override
	public void setDeckType(DeckView.DeckType type) {
		deckType = type;
	}

	@Override
	public DeckView.DeckType getDeckType() {
		return deckType;
	}

	@Override
	public void setDeckView(DeckView parent) {
		deckView = parent;
	}

	@Override
	public DeckView getDeckView() {
		return deckView;
	}

	@Override
	public void setCardWidth(int w) {
		width = w;
	}

	@Override
	public int getCardWidth() {
		return width;
	}

	@Override
	public void setCardHeight(int h) {
		height = h;
	}

	@Override
	public int getCardHeight() {
		return height;
	}

	@Override
	public void setLocation(Point point) {
		location = point;
		
	}

	@Override
	public Point getLocation() {
		return location;
	}

	@Override
	public boolean isCardUp() {
		return deckCard.get(0).isCardUp();
	}

	/**
	 * Detaches this view from a DeckView parent; other parents are left as they are.
	 */
	@Override
	public void normalize() {
		ViewParent parent = getParent();
		if (parent instanceof DeckView) {
			((DeckView) parent).removeView(this);
		}
		
	}

	@Override
	public void flip() {
		if ( deckCard.size()>0){
			CardView top = deckCard.Top();
			top.flip();
		}
	}

	
	
	/**
	 * Ignores both arguments: it recomputes offsets, drops all child views and re-adds every card
	 * with this entry's deck type and parent, so the children always mirror deckCard.
	 */
	@Override
	public void deckChanged(boolean change, Card c) {
		
		getCardLocation();
		removeAllViews();
		for ( int i = 0; i < deckCard.size(); i++ ){
			CardView cv = deckCard.get(i);
			cv.setDeckType(deckType);
			cv.setDeckView(deckView);
			makePile(cv, i);
		}
	}
	/**
	 * Empty target accepts only a king as this entry's bottom card; otherwise the target's last
	 * entry must be a DownPileCard whose top is one value higher and of a different color, e.g. a
	 * red 6 onto a black 7.
	 */
	public boolean canMoveToThisDownPile(DeckView deckMe) {
		//If this deck empty, or Top of this deck fit in, ok.
		CardView myBottom = this.getDeckCard().Bottom();
		
		if (deckMe.Top() == null ){
			if ( myBottom.getValue() == CardView.Value.KING ){
				return true;
			}
		}else{
			if (deckMe.Top() instanceof DownPileCard ){
				DownPileCard downCard = ((DownPileCard) deckMe.Top());
				if ( downCard.getDeckCard().Top() == null ){
					//no card, What?
				}else{
					CardView cardOnPile = downCard.getDeckCard().Top();
					if ( ((myBottom.getValue().getValue() + 1 ) == 
								cardOnPile.getValue().getValue() )&&
						( myBottom.getColor() != cardOnPile.getColor())
					   ){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only for a normal entry, and only if some face-up entry of the same column could move
	 * to another down pile, not necessarily this one.
	 */
	public boolean canMoveToOtherDownPile() {
		//first, we should make sure this downcard should be move-able. 
		if ( !isCardNormal() ){
			return false;
		}
				
		for ( int i=0; i<deckView.Size(); i++){
			if ( deckView.deckCard.get(i) instanceof DownPileCard){
				DownPileCard dc = (DownPileCard) deckView.deckCard.get(i) ;
				if ( dc.isCardUp() ){
					if ( canMoveToOtherDownPile_( dc ) ){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same scan as canMoveToOtherDownPile without requiring this entry to be normal.
	 */
	public boolean canMoveToOtherDownPile_() {
		for ( int i=0; i<deckView.Size(); i++){
			if ( deckView.deckCard.get(i) instanceof DownPileCard){
				DownPileCard dc = (DownPileCard) deckView.deckCard.get(i) ;
				if ( dc.isCardUp() ){
					if ( canMoveToOtherDownPile_( dc ) ){
						return true;
					}
				}
			}
		}
		return false;
	}



	/**
	 * Checks the down piles DOWN1..DOWN7 in order, skipping the pile with downCard's own deck
	 * type. An empty pile accepts a king bottom; otherwise the top card must be one value higher
	 * and of the other color.
	 */
	public boolean canMoveToOtherDownPile_(DownPileCard downCard) {
		CardView bottom = downCard.getDeckCard().Bottom();
			for (int i = Sol.PILE.DOWN1.getValue(); 
					i<=Sol.PILE.DOWN7.getValue(); i++ ){
				// for deckother, we need to ensure it is not the current deck.
				if (Sol.pile[i].getDeckType() == downCard.getDeckType()){
					;
				}else{
					if (Sol.pile[i].Top() == null ) {
			
						//pile is pile, no deck card. 
						if (bottom.getValue() == CardView.Value.KING) {
							return true;
						}					
					} else if ( (Sol.pile[i].Top() != null) &&
						(Sol.pile[i].Top() instanceof DownPileCard) ){
							DownPileCard pileOther = (DownPileCard) Sol.pile[i].Top();
							if ( pileOther.getDeckCard() != null ){
								CardView c = pileOther.getDeckCard().Top();
								if ( c != null ){
									if ( (bottom.getValue().getValue() + 1 == c.getValue().getValue() )&&
											 (bottom.getColor() != c.getColor())
										  ){ 
										return true;
									}
								}
							}
					}
				}
			}
		
		return false;
	}
	
	/**
	 * Like canMoveToOtherDownPile_, but a king moving to an empty pile also needs its
	 * IndexInParent above 0, and the other pile's top card is not null-checked.
	 */
	public boolean canMoveToOtherDownPile_2(DownPileCard downCard) {
		
		CardView bottom = downCard.getDeckCard().Bottom();
		CardView c ;		
		for (int i = Sol.PILE.DOWN1.getValue(); 
				i<=Sol.PILE.DOWN7.getValue(); i++ ){
			// for deckother, we need to ensure it is not the current deck.
			if (Sol.pile[i].getDeckType() == downCard.getDeckType()){
				;
			}else{
				if (Sol.pile[i].Top() == null ) {
		
					//means empty pile
					if (bottom.getValue() == CardView.Value.KING) {
						if ( bottom.IndexInParent() > 0 ){
							return true;
						}
					}					
					
				} else{
					if (Sol.pile[i].Top() instanceof DownPileCard){
			
						DownPileCard pileOther = (DownPileCard) Sol.pile[i].Top();
						c = pileOther.getDeckCard().Top();
					
						if ( (bottom.getValue().getValue() + 1 == c.getValue().getValue() )&&
							 (bottom.getColor() != c.getColor())
						    ){
							return true;
						}
					}
				}
			}
		}
	return false;		
	} 
	

	/**
	 * Starts a move for every face-up entry of the column that can currently land on another down
	 * pile; the loop bound is re-read each pass.
	 */
	public void moveToOtherDownPile(MoveListener lsnr) {
		for ( int i=0; i<deckView.Size(); i++){
			if ( deckView.deckCard.get(i) instanceof DownPileCard){
				DownPileCard dc = (DownPileCard) deckView.deckCard.get(i) ;
				if ( dc.isCardUp() ){
					if ( canMoveToOtherDownPile_( dc ) ){
						moveToOtherDownPile_( dc, lsnr );
					}
				}
			}
		}
	}

	/**
	 * Moves downCard onto the first matching down pile, restoring any pile that is not in the
	 * normal state before testing it, and stops after starting one animation.
	 */
	private void moveToOtherDownPile_(DownPileCard downCard, MoveListener lsnr) {
		CardView bottom = downCard.getDeckCard().Bottom();
	
		for (int i = Sol.PILE.DOWN1.getValue(); 
				i<=Sol.PILE.DOWN7.getValue(); i++ ){
			// for deckother, we need to ensure it is not the current deck.
			if (Sol.pile[i].getDeckType() == downCard.getDeckType()){
				;
			}else{
				if ( !Sol.pile[i].isDeckViewNormal() ){
					Sol.pile[i].normalizeCard();
				}
				if (Sol.pile[i].Top() == null ) {
		
					//means empty pile
					if (bottom.getValue() == CardView.Value.KING) {
						downCard.animateMoveToPile(Sol.pile[i], true, lsnr, false);
						return;
					}					
					
				} else{
					if (Sol.pile[i].Top() instanceof DownPileCard){
			
						DownPileCard pileOther = (DownPileCard) Sol.pile[i].Top();
						CardView c = pileOther.getDeckCard().Top();
						if ( c != null ){
							if ( (bottom.getValue().getValue() + 1 == c.getValue().getValue() )&&
									 (bottom.getColor() != c.getColor())
								    ){ 
									downCard.animateMoveToPile(Sol.pile[i], true, lsnr, false);
									return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Both checks are evaluated; a possible move to another down pile wins, otherwise the up-pile
	 * result is returned.
	 */
	@Override
	public boolean canGoUpPile() {
		
		boolean goup = canGoUpPile_();
		boolean move = canMoveToOtherDownPile();
		
		if ( move ){
			return move;
		}else{
			return goup;
		}
	}
	
	/**
	 * Only a normal entry that is last in its column can go up; then any of UP1..UP4 that accepts
	 * its top card is enough.
	 */
	public boolean canGoUpPile_() {
		if ( !isCardNormal() ){
			return false;
		}
		
		if ( IndexInParent() != deckView.Size() -1 ){
			return false;
		}
		for (int i = Sol.PILE.UP1.getValue(); 
				i<=Sol.PILE.UP4.getValue(); i++) {
				if ( this.canGoUp( Sol.pile[i] ) ){
					return true;
				}
		}
		return false;
	}

	/**
	 * Tests the up piles without the normal or last-in-column requirement.
	 */
	public boolean canGoUpPile_2() {
		//return true as long as it is possible.
		for (int i = Sol.PILE.UP1.getValue(); 
				i<=Sol.PILE.UP4.getValue(); i++) {
				if ( this.canGoUp( Sol.pile[i] ) ){
					return true;
				}
		}
		return false;
	}

	/**
	 * An empty up pile takes only an ace; otherwise the top card must be one value higher than the
	 * up pile's CardView top and share its suit, e.g. a 3 of hearts onto a 2 of hearts. Any other
	 * kind of top gives false.
	 */
	public boolean canGoUp(DeckView up) {
		CardView myTop = getDeckCard().Top();
		
		if ( myTop == null ){
			//in some time, pile is flying, ignore it
			return false;
		}else if (up.Size() == 0) {
			// no top on this up pile, only Ace can jump in. 
			if (myTop.getValue() == CardView.Value.ACE){
				return true;
			}
		} else if (up.Top() instanceof CardView){

			
			CardView hisTop =  (CardView) up.Top();
			if (hisTop == null ){
				//in some time, pile is flying, ignore it
				if (myTop.getValue() == CardView.Value.ACE){
					return true;
				}
			}else{
				if (myTop.getValue().getValue() - 1 == hisTop.getValue()
					.getValue()) {
						if (myTop.getSuite() == hisTop.getSuite()) {
							return true;
						}
					}
			}
		}
		return false;
	}

	/**
	 * Decides whether moving this entry to dvTarget is worthwhile: always for an up pile, never
	 * without a parent.
	 */
	@Override
	public boolean getShouldMoveThisCard( DeckView dvTarget )  {
		if ( DeckView.isUpPile(dvTarget)){
			return true;
		}
		// It's easy to check myself, 
		// if my parent take me out, the bottom behind me should become top.
		// if the bottom behind me is a king, then it's up to move or not.
		if ( getDeckView() != null ){
			// As the column's first entry, moving is pointless only when its bottom card is a
			// king, since the king would just go to another empty pile.
			if (IndexInParent() == 0 ){
				// I am bottom in the deck
				return ( deckCard.Bottom().getValue() != CardView.Value.KING );
			}else if ( IndexInParent() > 0 ){
				// The entry beneath this one would be exposed: a face-down card makes the move
				// useful, and a face-up DownPileCard makes it useful only if that card can then
				// move on.
				Card cBottom =  getDeckView().deckCard.get(IndexInParent()- 1);
				if ( !cBottom.isCardUp() ){
					return true;
				}else{
					if ( cBottom instanceof DownPileCard ){
						DownPileCard dBottom = (DownPileCard) cBottom;
						if ( canMoveToOtherDownPile_2( dBottom )){
							return true;
						}else if ( dBottom.canGoUpPile_2() ){
							return true;
						}
					}
				}
			}
				
		}
		return false;
	}	

	/**
	 * Same rule as getShouldMoveThisCard without the follow-up test on a face-up entry beneath.
	 */
	public boolean getShouldMoveThisCard_4color( DeckView dvTarget )  {
		if ( DeckView.isUpPile(dvTarget)){
			return true;
		}
		// It's easy to check myself, 
		// if my parent take me out, the bottom behind me should become top.
		// if the bottom behind me is a king, then it's up to move or not.
		if ( getDeckView() != null ){
			if (IndexInParent() == 0 ){
				// I am bottom in the deck
				return ( deckCard.Bottom().getValue() != CardView.Value.KING );
			}else if ( IndexInParent() > 0 ){
				Card cBottom =  getDeckView().deckCard.get(IndexInParent()- 1);
				if ( !cBottom.isCardUp() ){
					return true;
				}
			}
		}
		return false;
	}	

	
	/**
	 * Returns the second-to-last entry of the parent column as a card: a DownPileCard gives its
	 * top card, a CardView itself; fewer than two entries gives null.
	 */
	public CardView get2ndTopCard() {
		Card topCard;
		DeckView curDeckView = this.getDeckView();
		if ( curDeckView.deckCard.size()>1 ){
			topCard = curDeckView.deckCard.get(curDeckView.deckCard.size()-2);
			if ( topCard instanceof DownPileCard ){
				return ((DownPileCard) topCard).deckCard.Top();
			}else if ( topCard instanceof CardView ){
				return (CardView) topCard;
			}else{
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Sends the entry to the first of UP1..UP4 that accepts it, or otherwise tries the down piles.
	 */
	public void goUpPile_org(MoveListener lsnr) {
		if (canGoUpPile_()){
			DeckView up1, up2, up3, up4;		
	
			up1 = Sol.pile[Sol.PILE.UP1.getValue()];
			up2 = Sol.pile[Sol.PILE.UP2.getValue()];
			up3 = Sol.pile[Sol.PILE.UP3.getValue()];
			up4 = Sol.pile[Sol.PILE.UP4.getValue()];
			if (canGoUp(up1)) {
				goUp(up1, lsnr);
			}else if (canGoUp(up2)) {
				goUp(up2, lsnr);
			}else if (canGoUp(up3)) {
				goUp(up3, lsnr);
			}else if ( canGoUp(up4)) {
				goUp(up4, lsnr);
			}		
		}else{
			moveToOtherDownPile( lsnr );
		}
	}
	
	/**
	 * Chooses between an up pile and another down pile. A move up is taken at once when the top
	 * card is an ace, the column's bottom card is a face-up king, or the column's first face-up
	 * entry cannot move elsewhere; otherwise a down-pile move is preferred and up piles are the
	 * fallback.
	 */
	@Override
	public void goUpPile(MoveListener lsnr) {
		DeckView up1, up2, up3, up4;		
		
		// True when getFirstUpCard returns -1 or the entry at that index has no down pile to move
		// to.
		Boolean active_more_pile = false; 
		int p = deckView.getFirstUpCard();
		
		if ( p != -1){
			DownPileCard tempCard;		
			tempCard = (DownPileCard) deckView.deckCard.get(p);
			if ( !tempCard.canMoveToOtherDownPile_( tempCard )){
				active_more_pile = true;
			}
		}else{
			active_more_pile = true;
		}
		
		// Assumes the column's bottom entry is a DownPileCard.
		DownPileCard dBottom = (DownPileCard) deckView.Bottom();
		
		Boolean allow_to_up = false;
		
		if ( deckCard.Top().getValue() == CardView.Value.ACE || 
				(dBottom.deckCard.Bottom().getValue() == CardView.Value.KING  &&
				dBottom.deckCard.Bottom().isCardUp())		||
				( active_more_pile )
			){
			allow_to_up = true;
		}
		
		if (canGoUpPile_() ) {
			
			if ( allow_to_up == false ){
				
			}else{
				
					up1 = Sol.pile[Sol.PILE.UP1.getValue()];
					up2 = Sol.pile[Sol.PILE.UP2.getValue()];
					up3 = Sol.pile[Sol.PILE.UP3.getValue()];
					up4 = Sol.pile[Sol.PILE.UP4.getValue()];
					if (canGoUp(up1)) {
						goUp(up1, lsnr);
					}else if (canGoUp(up2)) {
						goUp(up2, lsnr);
					}else if (canGoUp(up3)) {
						goUp(up3, lsnr);
					}else if ( canGoUp(up4)) {
							goUp(up4, lsnr);
					}
				return ;
				}
		}
		
		// Reached when going up was not allowed or not possible.
		if ( canMoveToOtherDownPile() ){
			moveToOtherDownPile( lsnr );
		}else if (canGoUpPile_() ) {
			up1 = Sol.pile[Sol.PILE.UP1.getValue()];
			up2 = Sol.pile[Sol.PILE.UP2.getValue()];
			up3 = Sol.pile[Sol.PILE.UP3.getValue()];
			up4 = Sol.pile[Sol.PILE.UP4.getValue()];
			if (canGoUp(up1)) {
				goUp(up1, lsnr);
			}else if (canGoUp(up2)) {
				goUp(up2, lsnr);
			}else if (canGoUp(up3)) {
				goUp(up3, lsnr);
			}else if ( canGoUp(up4)) {
				goUp(up4, lsnr);
			}
		}		
	}
	
	private void goUp(DeckView up, MoveListener lsnr){
		animateMoveToPile( up, true, lsnr, false);
	}
	
	/**
	 * Margin picked from whether the card at index 0 is face up.
	 */
	public float getCurTopMargin(){
		if (deckCard.get(0).isCardUp()) {
			return Sol.Top_UP_MARGIN;
		} else {
			return Sol.Top_DOWN_Margin;
		}
	}
	
	/**
	 * Adds one card as a child; for down piles it takes its x and y from cardLoc[index] and uses
	 * that y as top margin, while other deck types keep the card at the top edge.
	 */
	private void makePile(CardView c, int index) {
		FrameLayout.LayoutParams lp = 
				new FrameLayout.LayoutParams( c.getCardWidth(), c.getCardHeight() );
			
		lp.gravity = Gravity.TOP; 
		switch (deckType) {		
		case DOWN_1:
		case DOWN_2:
		case DOWN_3:
		case DOWN_4:
		case DOWN_5:
		case DOWN_6:
		case DOWN_7:
			c.getLocation().y = cardLoc.get(index).y;  // set initial y
			c.getLocation().x = cardLoc.get(index).x;  // set initial x
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			lp.topMargin = cardLoc.get(index).y; 
			break;
		default:
			break;
		}
		// addView throws if the card is still attached to another parent, so the card is
		// normalized and the add retried once.
		try {
			addView(c, lp);
		} catch (Exception e) {
			c.normalize();
			addView(c, lp);
		}
	}
	
	/**
	 * Window coordinates of this view, with y reduced by the title bar height.
	 */
	public int[] getLocationInWindow(){		
		int ret[] = new int[2];
		this.getLocationInWindow(ret);
		ret[1] -= Sol.titlebarHeight;
		return ret;
	}

	/**
	 * Animates the entry toward newHome using the shared Sol.movingPile as the moving image, and
	 * leaves the move itself to PileAnimationListener.
	 */
	@Override
	public void animateMoveToPile(DeckView newHome, boolean doingPush,
			MoveListener lsnr, boolean isUndo) {

		try{
			// A single normal card is inflated first so that every card after it in the column
			// travels with it.
			if ( this.isCardNormal() ){
				this.InflateDownPileCard();
			}
			
			int bf[] = getLocationInWindow();
			
			int af[] = newHome.getLocationInWindow();
			
			
			// TranslateAnimation takes fromX, toX, fromY, toY, so the moving copy slides from this
			// entry's position to the target's.
			TranslateAnimation anim = new TranslateAnimation(bf[0], af[0], 
					bf[1], af[1]); 
			
			
			PileAnimationListener lis = new PileAnimationListener(this,
					newHome, doingPush, lsnr, isUndo);
	
			anim.setAnimationListener(lis);
			anim.setFillAfter(true);
			anim.setDuration(Sol.Duration_MoveCards);
			
			
			// The moving pile gets scaled copies of the cards, so this entry's own views stay
			// where they are during the animation.
			Sol.movingPile.copyCard(this);
			
			MyAbsoluteLayout.LayoutParams layout = 
					(MyAbsoluteLayout.LayoutParams)Sol.movingPile.getLayoutParams();
			// Example: three cards give a height of 3*cardHeight + cardHeight.
			layout.height = deckCard.size() * Sol.cardHeight+Sol.cardHeight;
			
			layout.width = (int) (Sol.MovingCard_Ratio * Sol.cardWidth);
			Sol.movingPile.invalidate();
			Sol.movingPile.setVisibility(View.GONE); 
			Sol.movingPile.startAnimation(anim);	
			
		}catch (Exception e){
			
		} 	
	}

	/**
	 * Fills this entry with scaled copies of source's cards and its state. location and cardLoc
	 * refer to the same objects as the source, so getCardLocation on either one refills the single
	 * shared list.
	 */
	public void copyCard(DownPileCard source) {
		deckType = source.getDeckType();
		deckView = source.getDeckView();
		deckCard.clear();
		curStatus = source.curStatus;
		location = source.location;
		cardLoc = source.cardLoc;
		for (int i = 0; i < source.deckCard.size(); i++) {
			CardView sourceCard, newCard;
			sourceCard = source.deckCard.get(i);
			newCard = sourceCard.copyNewCard(sourceCard);
			newCard.width = (int) (Sol.MovingCard_Ratio * Sol.cardWidth);
			newCard.height = (int) (Sol.MovingCard_Ratio * Sol.cardHeight );
			PushCard(newCard);
			
		}
		
	}

	/**
	 * Builds cumulative offsets: in a down pile with cards [down, down, up], y is 0, DOWN, then
	 * 2*DOWN, because each card's gap depends on the card before it.
	 */
	private void getCardLocation() {
		float y = 0;
		cardLoc.clear();
		for (int i = 0; i < deckCard.size(); i++) {
			y += getCurTopMargin(i);
			Point p = new Point(0, (int) y);
			cardLoc.add(p);
		}
	}
	
	/**
	 * Gap above card n: 0 for the first card (or n below 0) and for piles that are not down piles,
	 * otherwise the up or down margin depending on card n-1.
	 */
	private float getCurTopMargin(int n){
		if (n<=0){
			return 0;
		}
		Card c = deckCard.get(n);
		// in a down pile the margin depends on whether the previous card is face up
		if ( DeckView.isDownPile(deckView)){
			if ( deckCard.get(n-1).isCardUp() ){
				return Sol.Top_UP_MARGIN;
			}else{
				return Sol.Top_DOWN_Margin;
			}
		}else{
			return 0;
		}
	}

	/**
	 * A card not in this deck gets index -1 and therefore a gap of 0.
	 */
	private float getCurTopMargin(Card c){
		return getCurTopMargin( deckCard.indexOf( c ));
	}

	/**
	 * Normal means exactly one card and not inflated; an empty entry is never normal.
	 */
	public boolean isCardNormal() {
		return (( deckCard.size() == 1 ) && ( curStatus != Status.INFLATED ));
	}

	/**
	 * Counts face-up cards across the whole entry.
	 */
	public int getUpCards() {
		int count = 0;
		for ( int i=0; i< deckCard.size(); i++ ){
			if ( deckCard.get(i).isCardUp()){
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * Joins the cards' strings with commas, giving an empty string for an empty entry.
	 */
	public String toString(){
		String ret="";
		CardView cv;
		for  (int i=0; i<deckCard.size(); i++){
			cv = deckCard.get(i);
			if ( ret.equals("")){
				ret = cv.toString();
			}else{
				ret += ","+cv.toString();
			}
		}
		return ret;
	}
	
	public void toast(String info) {
	    Toast notice = Toast.makeText(getContext(), 
				info , Toast.LENGTH_SHORT);
		notice.show();
	}

	/**
	 * Dragging is allowed in every state.
	 */
	public boolean dragReady() {
		return true;
	}
}
