/*
 * Displays one solitaire pile (stock, waste, tableau or foundation, chosen by DeckType) as a
 * FrameLayout and acts as a drag-and-drop target for cards. The cards sit in a Deck, and this view
 * registers itself as that Deck's listener. deckChanged first recomputes per-index offsets into
 * cardLoc through getCardLocation, then rebuilds every child view through MakePile. Push adapts
 * incoming cards to the pile kind: tableau piles wrap each card in a DownPileCard. onDrop checks
 * moves with canDropHere, moves the cards, reports each move to the MoveListener, and clears
 * Sol.isCardMoving on most paths.
 */
package com.alvedor.solfree;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alvedor.solfree.CardView.Value;

import java.util.ArrayList;

public class DeckView extends FrameLayout implements DropTarget, DeckListener {
	/**
	 * Integer codes match the deckType XML attribute; EMPTY (-1) is both the fallback from fromInt
	 * and the state after normalize.
	 */
	public enum DeckType {
		EMPTY(-1),
		DECK_CARDS(0),
		DECK_WASTE(1), 
		DOWN_1(2), DOWN_2(3), DOWN_3(4), DOWN_4(5), DOWN_5(6), DOWN_6(7), DOWN_7(8), 
		UP_1(9), UP_2(10), UP_3(11), UP_4(12);

		private int vValue;

		private DeckType(int value) {
			vValue = value;
		}

		public int getValue() {
			return vValue;
		}

		/**
		 * Linear search over all constants; an unknown code such as 42 yields EMPTY rather than
		 * throwing.
		 */
		public static DeckType fromInt(int value) {
			for (DeckType type : DeckType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return EMPTY;
		}
	}

	/**
	 * Optional empty-slot card drawn beneath the pile; set through SetPlaceHolder and cleared by
	 * normalize.
	 */
	protected CardView placeHolder;
	protected Deck<Card> deckCard;
	protected DeckType vDeckType = DeckType.EMPTY;
	protected View.OnTouchListener defTouchListener = null;
	/**
	 * Offsets of each deck index inside this view, rebuilt on every deckChanged; MakePile reads
	 * cardLoc.get(index), so this list must be at least as long as the deck.
	 */
	protected ArrayList<Point> cardLoc;
	/**
	 * Holds a single listener; addMoveListener replaces any earlier one.
	 */
	protected MoveListener mlistener;
	
	/**
	 * This constructor reads no attributes, so the type stays EMPTY until setDeckType is called.
	 */
	public DeckView(Context context) {
		super(context);
		initDeckCard();
	}

	public DeckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDeckView(attrs);
		initDeckCard();
	}

	private void initDeckView(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DeckView);
		try {
			// When the attribute is absent the pile defaults to DECK_CARDS, not EMPTY.
			vDeckType = DeckType.fromInt(a.getInteger(R.styleable.DeckView_deckType, DeckType.DECK_CARDS.getValue()));
		}finally{
			a.recycle();
		}
	}

	private void initDeckCard()
	{
		cardLoc = new ArrayList<Point>();
		deckCard = new Deck<Card>();
		// Registering here is what lets the Deck call deckChanged on this view.
		deckCard.addDeckListener(this);
	}
	public void SetPlaceHolder(CardView view) {
		placeHolder = view;
		placeHolder.setDeckView(this);
		// Forces an immediate rebuild so the placeholder shows even while the pile is empty.
		deckChanged(true, placeHolder);
	}

	public CardView getPlaceHolder() {
		return placeHolder;
	}

	@Override
	public void deckChanged(boolean top, Card card) {

		// calculate card location
		getCardLocation();
		
		// All children are removed and re-added, so addView order sets drawing order: placeholder
		// first, then cards by ascending index, each later one drawn over the earlier.
		removeAllViews();
		// first add the place holder
		if (placeHolder != null) {
			FrameLayout.LayoutParams lp 
				= new FrameLayout.LayoutParams(placeHolder.getCardWidth(), 
						placeHolder.getCardHeight());
			lp.leftMargin = 0;
			lp.topMargin = 0;
			lp.rightMargin = 0;
			lp.bottomMargin = 0;
			if (vDeckType == DeckType.DECK_WASTE) {
				lp.gravity = Gravity.LEFT;
			}
			else if (isDownPile(vDeckType)){
				lp.gravity = Gravity.TOP;
			}
			else{
				lp.gravity = Gravity.LEFT;
			}
			try {
				addView(placeHolder, lp);
			}
			catch (Exception e){
				placeHolder.normalize();
			}
		}

		// then go through and add all the cards
		for (int i = 0; i < deckCard.size(); i++) {
			Card c = deckCard.get(i);

			// Every entry is re-stamped with this pile's type and view, including cards that
			// arrived through Add or Queue.
			c.setDeckType(vDeckType);
			c.setDeckView(this);
			
			if (c instanceof DownPileCard) {
				DownPileCard view = ((DownPileCard) c);
				// A nested group rebuilds its own children before it is placed here.
				view.deckChanged(true, null);
				MakePile(view, i);
			}
			else if (c instanceof CardView) {
				MakePile(c, i);
			}
		}
	}

	public static boolean isDownPile(DeckType vDeckType) {
		return  isDownPile_(vDeckType);
	}

	public static boolean isDownPile(DeckView v) {
		return isDownPile_(v.getDeckType());
	}

	private boolean isDownPile() {
		return isDownPile(vDeckType);
	}

	/**
	 * True only for DOWN_1 to DOWN_7; EMPTY, stock, waste and foundation types are false.
	 */
	private static boolean isDownPile_(DeckType vDeckType) {
		return (vDeckType == DeckType.DOWN_1 || vDeckType == DeckType.DOWN_2
				|| vDeckType == DeckType.DOWN_3 || vDeckType == DeckType.DOWN_4
				|| vDeckType == DeckType.DOWN_5 || vDeckType == DeckType.DOWN_6 || vDeckType == DeckType.DOWN_7);
	}

	public static boolean isUpPile(DeckType vDeckType) {
		return isUpPile_(vDeckType);
	}

	public static boolean isUpPile(DeckView v) {
		return isUpPile(v.getDeckType());
	}

	public boolean isUpPile() {
		return isUpPile_(vDeckType);
	}

	private static boolean isUpPile_(DeckType vDeckType) {
		return (vDeckType == DeckType.UP_1 || vDeckType == DeckType.UP_2
				|| vDeckType == DeckType.UP_3 || vDeckType == DeckType.UP_4);
	}

	void setDeckType(DeckType t) {
		vDeckType = t;
	}

	public DeckType getDeckType() {
		return vDeckType;
	}

	public void setTouchListener(View.OnTouchListener l) {
		defTouchListener = l;
	}

	public View.OnTouchListener getTouchListener() {
		return defTouchListener;
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	/**
	 * Puts a card on this pile in a form that suits the pile kind. Tableau piles store each card
	 * inside a new DownPileCard. Foundation piles unpack a dragged DownPileCard one card at a
	 * time. Other piles drain a DownPileCard from index 0 until it is empty.
	 */
	public void Push(Card card) {

		card.normalize();
		card.setDeckType(vDeckType);
		card.setDeckView(this);
		if (isDownPile()) {
			if (card instanceof CardView) {
				CardView view = (CardView) card;
				view.setDeckType(vDeckType);
				view.setDeckView(this);
				// The wrapper receives defTouchListener, so setTouchListener should be called
				// before cards are pushed onto a tableau pile.
				DownPileCard dpc = new DownPileCard(getContext(), view,
						defTouchListener);
				deckCard.Push(dpc);
			} else if (card instanceof DownPileCard) {
				deckCard.Push(card);
			}
		} else {
			if (isUpPile()) {
				if (card instanceof DownPileCard) {
					DownPileCard dpc = (DownPileCard)card;
					// Drains the dragged group through Dequeue, then detaches the emptied wrapper
					// from the pile view that held it.
					while (dpc.getDeckCard().size() > 0){
						deckCard.Push(dpc.getDeckCard().Dequeue());
					}
					dpc.getDeckView().removeView(dpc);
				}else{
					deckCard.Push(card);
				}
			} else {
				if (card instanceof CardView) {
					deckCard.Push(card);
				} else {
					DownPileCard dpc = (DownPileCard)card;
					// Takes cards from index 0 until Top reports null; each one is cast to
					// CardView and re-stamped with this pile.
					while (dpc.getDeckCard().Top() != null){
						Card c = dpc.getDeckCard().remove(0);
						CardView view = (CardView) c;
						view.normalize();
						view.setDeckType(vDeckType);
						view.setDeckView(this);
						deckCard.Push(view);
					}
				}
			}
		}
	}
	
	/**
	 * Prepares the view for disposal; afterwards deckCard is null, so methods that read it such as
	 * Size, Top or Push cannot be used.
	 */
	public void normalize()
	{
		placeHolder = null;
		removeAllViews();
		// Listeners are dropped before the clear, so this view is no longer registered when the
		// deck empties.
		deckCard.listeners.clear();
		deckCard.clear();
		cardLoc.clear();
		deckCard = null;
		defTouchListener = null;
		vDeckType = DeckType.EMPTY;
		mlistener = null;
	}

	public Card Top() {
		return deckCard.Top();
	}

	public Card Pop() {
		Card card= deckCard.Pop();
		return card;
	}

	/**
	 * Unlike Pop, this uses the Deck's lowercase pop and also detaches the card's view from this
	 * layout.
	 */
	public Card PopWaste() {
		Card card = deckCard.pop();
		removeView((View) card);
		return card;
	}
	
	public void Queue(Card card) {
		card.setDeckType(vDeckType);
		card.setDeckView(this);
		deckCard.Queue(card);
	}
	
	public Card DeQueue() {
		return deckCard.Dequeue();
	}
	
	public Card Bottom() {
		return deckCard.Bottom();
	}
	
	public Card Remove(int index) {
		return deckCard.remove(index);
	}
	
	public void Remove(Card card){
		deckCard.remove(card);
	}
	
	public void Add(int index, Card card){
		deckCard.add(index, card);
	}
	
	public boolean Add(Card card){
		return deckCard.add(card);
	}

	/**
	 * Vertical step for a deck index. It is 0 for index 0 and for any pile that is not a tableau.
	 * In a tableau it is Top_UP_MARGIN when the previous entry is face up, otherwise
	 * Top_DOWN_Margin.
	 */
	private float getCurTopMargin(int index) {
		if (index <= 0) {
			return 0;
		}
		Card c = deckCard.get(index);

		if (isDownPile()) {
			Card p = deckCard.get(index - 1);
			if (p.isCardUp())
				return Sol.Top_UP_MARGIN;
			else
				return Sol.Top_DOWN_Margin;
		}
		return 0f;
	}

	private float getCurTopMargin(Card card) {
		return getCurTopMargin(deckCard.indexOf(card));
	}

	/**
	 * Horizontal step for a deck index. A stock pile steps every card by Horiz_DOWN_Margin. In a
	 * waste pile of 5 cards, indexes 0 to 2 step Horiz_DOWN_Margin and the top two (3 and 4) step
	 * Horiz_UP_Margin. With 2 or fewer cards all count as top, so index 0 gets 0 and index 1 gets
	 * Horiz_UP_Margin.
	 */
	private float getCurHozMargin(int index) {
		if (vDeckType == DeckType.DECK_CARDS) {
			return Sol.Horiz_DOWN_Margin;
		} else if (vDeckType == DeckType.DECK_WASTE) {
			if (isTopNCard(index, 2)) {
				if (index == 0) {
					return  0;
				}
				else {
					return  Sol.Horiz_UP_Margin;
				}
			} else {
				return Sol.Horiz_DOWN_Margin;
			}
		}
		return 0f;
	}

	private float getCurHozMargin(Card card) {
		int index = deckCard.indexOf(card);

		return getCurHozMargin(index);
	}

	/**
	 * Places an entry at cardLoc[index] through its left and top margins and copies the same point
	 * into the card's getLocation. A CardView on a foundation or waste pile is turned face up
	 * first. A DownPileCard is made taller so its fanned group fits.
	 */
	public void MakePile(Card card, int index) {

		if (card instanceof CardView) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					card.getCardWidth(), card.getCardHeight());

			card.getLocation().x = cardLoc.get(index).x;
			card.getLocation().y = cardLoc.get(index).y;
			
			lp.topMargin = 0;
			lp.leftMargin = 0;
			lp.rightMargin = 0;

			lp.leftMargin = cardLoc.get(index).x;
			lp.topMargin = cardLoc.get(index).y;
			lp.gravity = Gravity.LEFT;

			try {
				CardView cv = (CardView) card;
				if (cv.getVisibility() != View.VISIBLE) {
					cv.setVisibility(View.VISIBLE);
				}
				if (isUpPile() || vDeckType == DeckType.DECK_WASTE) {
					if (!cv.isCardUp()) {
						cv.flip();
					}
				}
				addView((CardView) card, lp);
			} catch (Exception e) {
				card.normalize();
				addView((CardView) card, lp);
			}
		}
		else {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					card.getCardWidth(), (int)(card.getCardHeight() + Sol.Top_UP_MARGIN * getTotalCardCount()));
			card.getLocation().x = cardLoc.get(index).x;
			card.getLocation().y = cardLoc.get(index).y;
			lp.topMargin = 0;
			lp.leftMargin = 0;

			lp.leftMargin = cardLoc.get(index).x;
			lp.topMargin = cardLoc.get(index).y;
			lp.gravity = Gravity.TOP;

			try {
				DownPileCard dpc = (DownPileCard) card;
				if (dpc.getVisibility() != View.VISIBLE) {
					dpc.setVisibility(View.VISIBLE);
				}
				addView((DownPileCard) card, lp);
			} catch (Exception e) {
				card.normalize();
				addView((DownPileCard) card, lp);
			}
		}
	}

	/**
	 * Outside a tableau this is the entry count; in a tableau it sums the cards nested in each
	 * entry, which are cast to DownPileCard.
	 */
	private int getTotalCardCount() {
		int count = 0;

		if (!isDownPile()) {
			return deckCard.size();
		} else {
			for (int i = 0; i < deckCard.size(); i++) {
				DownPileCard dpc = (DownPileCard) deckCard.get(i);
				count += dpc.getDeckCard().size();
			}
		}
		return count;
	}

	/**
	 * Positions are cumulative: each point adds that index's margins to the previous one and is
	 * truncated to int. In a waste pile of 5, with D for Horiz_DOWN_Margin and U for
	 * Horiz_UP_Margin, x runs D, 2D, 3D, 3D+U, 3D+2U.
	 */
	private void getCardLocation() {
		cardLoc.clear();
		int count = deckCard.size();
		float x = 0;
		float y = 0;

		float tm = 0;
		float hm = 0;
		for (int i = 0; i < count; i++) {
			 hm = getCurHozMargin(i);
			x += hm;
			
			tm = getCurTopMargin(i);
			y += tm;
			
			Point p = new Point((int) x, (int) y);

			cardLoc.add(p);
		}
	}

	/**
	 * True when the deck holds at most nCard cards; otherwise true only for the last nCard
	 * indexes. An index of -1 from indexOf is true only in the small-deck case.
	 */
	private boolean isTopNCard(int index, int nCard) {
		int count = deckCard.size();

		if (count <= nCard) {
			return true;
		} else {
			return (count - index <= nCard);
		}
	}

	private boolean isTopNCard(Card card, int nCard) {

		return isTopNCard(deckCard.indexOf(card), nCard);
	}

	public int Size() {
		return deckCard.size();
	}

	/**
	 * Window position where the next card would land. It is this view's origin when the pile is
	 * empty, otherwise the top card's origin. The top card is shifted right by Horiz_UP_Margin in
	 * a waste pile under 3 cards, or down by the face-up or face-down step in a tableau.
	 * titlebarHeight is subtracted in every case.
	 */
	public int[] getLocationInWindow() {
		int[] location = new int[2];

		if (deckCard.size() == 0) {
			getLocationInWindow(location);
		} else if (vDeckType == DeckType.DECK_WASTE) {
			Top().getLocationInWindow(location);
			location[0] = (int) (location[0] + (Size() < 3 ? Sol.Horiz_UP_Margin : 0));

		} else if (isDownPile()) {
			Top().getLocationInWindow(location);
			location[1] = (int) (location[1] + (Top().isCardUp() ? Sol.Top_UP_MARGIN
					: Sol.Top_DOWN_Margin));
		} else {
			Top().getLocationInWindow(location);
		}
		
		location[1] -= Sol.titlebarHeight;

		return location;
	}

	/**
	 * Same as getLocationInWindow, except that a non-empty waste pile starts from this view's
	 * origin instead of the top card's.
	 */
	public int[] getLocationInWindow2() {
		int[] location = new int[2];

		if (deckCard.size() == 0) {
			getLocationInWindow(location);
		} else if (vDeckType == DeckType.DECK_WASTE) {
			getLocationInWindow(location);
			location[0] = (int) (location[0] + (Size() < 3 ? Sol.Horiz_UP_Margin : 0));
		} else if (isDownPile()) {
			Top().getLocationInWindow(location);
			location[1] = (int) (location[1] + (Top().isCardUp() ? Sol.Top_UP_MARGIN
					: Sol.Top_DOWN_Margin));
		} else {
			Top().getLocationInWindow(location);
		}

		location[1] -= Sol.titlebarHeight;

		return location;
	}
	
	public void addMoveListener(MoveListener l) {
		mlistener = l;
	}

	/**
	 * Each CardView entry counts as 1; each DownPileCard adds its own getUpCards.
	 */
	public int getUpCards()
	{
		int count = 0;
		
		for (int i = 0; i < deckCard.size(); i++)
		{
			Card c = deckCard.get(i);
			if (c instanceof CardView)
			{
				count ++;
			}
			else if(c instanceof DownPileCard)
			{
				count += ((DownPileCard)c).getUpCards();
			}
		}
		return count;
	}
	
	/**
	 * Index of the first face-up entry in a tableau pile; -1 for any other pile or when none is
	 * face up.
	 */
	public int getFirstUpCard()
	{
		if (!isDownPile())
			return -1;
		
		for (int i = 0; i < deckCard.size(); i++)
		{
			Card c = deckCard.get(i);
			if (c.isCardUp())
			{
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * True when uc's value is exactly one more than a reference card here and the colours differ,
	 * for example a 7 against a 6 of the other colour. In a tableau the reference is the bottom
	 * card of the first face-up wrapper only. In a waste pile it is the top card.
	 */
	public boolean shouldUpCardBackTraceToThisDownPile(CardView uc)
	{
		boolean isDeck = isDownPile() || (getDeckType() == DeckType.DECK_WASTE);
		if (!isDeck)
			return false;
		
		if (Size() == 0)
			return false;
		
		if (uc == null )
			return false;
		
		if (uc.getDeckView() == null)
			return false;
		
		if (isDownPile())
		{
			boolean foundFirstFaceUpCard = false;
			for (int i = 0; i < deckCard.size(); i++)
			{
				Card c = deckCard.get(i);
				if (c instanceof DownPileCard)
				{
					DownPileCard dc = (DownPileCard)deckCard.get(i);
					
					if (dc.isCardUp() && !foundFirstFaceUpCard)
					{
						foundFirstFaceUpCard = true;
						Card pileCard = dc.getDeckCard().Bottom();
						
						CardView pc = (CardView)pileCard;
						if ((uc.getValue().getValue() - 1) == pc.getValue().getValue() && uc.getColor() != pc.getColor())
						{
							return true;
						}
						
					}
					else if (dc.isCardUp())
					{
						continue;
					}
				}
			}
		}
		else 
		{
			// waste pile
			if (getDeckType() == DeckType.DECK_WASTE)
			{
				Card ac = Top();
				if (ac instanceof CardView)
				{
					CardView pc = (CardView)ac;
					if ((uc.getValue().getValue() - 1) == pc.getValue().getValue() && uc.getColor() != pc.getColor())
					{
						return true;
					}
				}
			}
		}
		return false; 
	}
	/**
	 * fromPile is the deck the dragged item comes from. Foundation (up) piles take an ACE when empty,
	 * otherwise the same suit one value higher. Tableau (down) piles take a KING when empty,
	 * otherwise the opposite colour one value lower. Any other source/target pairing returns
	 * false.
	 */
	private boolean canDropHere(DeckView fromPile, Card dragInfo) {
		if (dragInfo instanceof CardView) {
			CardView dc = (CardView) dragInfo;
			// A single card is checked only when it comes from the waste (to a foundation or
			// tableau) or from a foundation to a tableau; a single card from any other pile
			// returns false.
			if (fromPile.vDeckType == DeckType.DECK_WASTE) {
				if (isUpPile()) {
					if (Size() == 0) {
						if (dc != null && dc.getValue() == Value.ACE) {
							return true;
						}
					} else {
						Card card = Top();
						if (card instanceof CardView) {
							CardView cc = (CardView) card;
							// For example, a foundation topped by a 4 accepts the 5 of the same
							// suit.
							if ((cc != null) && (dc != null)
									&& ((cc.getValue().getValue() + 1) == dc
											.getValue().getValue())
									&& (cc.getSuite() == dc.getSuite())) {
								return true;
							}
						}
					}
				} else if (isDownPile()) {
					if (Size() == 0) {
						if (dc != null && dc.getValue() == Value.KING) {
							return true;
						}
					} else {
						Card card = Top();
						if (card instanceof DownPileCard) {
							// Compares against the top card inside the tableau's top wrapper.
							CardView cc = ((DownPileCard)card).getDeckCard().Top();
							if ((cc != null) && (dc != null)
									&& ((cc.getValue().getValue() - 1) == dc
											.getValue().getValue())
									&& (cc.getColor() != dc.getColor())) {
								return true;
							}
						}
					}
				}
			} else if (isUpPile(fromPile) && isDownPile()) {
				
				if (Size() == 0){
					if (dc != null && dc.getValue() == Value.KING)
					{
						return true;
					}
				}
				else {
					Card card = Top();
					if (card instanceof DownPileCard){
						CardView cc = ((DownPileCard)card).getDeckCard().Top();
						if ((cc != null) && (dc != null)
								&& ((cc.getValue().getValue() - 1) == dc
										.getValue().getValue())
								&& (cc.getColor() != dc.getColor())) {
							return true;
						}
					}
				}
			}
		} else { // DownPileCard
			if (isDownPile(fromPile)) {
				if (dragInfo instanceof DownPileCard) {
					// The group's bottom card is the one tested, since it will lie directly on the
					// target's top card.
					CardView dc = ((DownPileCard) dragInfo)
							.getDeckCard().Bottom();
					// A group may go to a foundation only when it holds exactly one card.
					if (isUpPile() && ((DownPileCard) dragInfo).getDeckCard().size() == 1) {
						if (Size() == 0) {
							if (dc != null && dc.getValue() == Value.ACE) {
								return true;
							}
						} else {
							Card card = Top();
							if (card instanceof CardView) {
								CardView cc = (CardView) card;
								if ((cc != null) && (dc != null)
										&& ((cc.getValue().getValue() + 1) == dc
												.getValue().getValue())
										&& (cc.getSuite() == dc.getSuite())) {
									return true;
								}
							}
						}
					} else if (isDownPile()) {
						if (Size() == 0) {
							if (dc != null && dc.getValue() == Value.KING) {
								return true;
							}
						} else {
							Card card = Top();
							if (card instanceof DownPileCard) {
								CardView cc = ((DownPileCard)card).getDeckCard().Top();
								if ((cc != null) && (dc != null)
										&& ((cc.getValue().getValue() - 1) == dc
												.getValue().getValue())
										&& (cc.getColor() != dc.getColor())) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * For a tableau, false as soon as any wrapper reports it is not normal; other piles always
	 * return true.
	 */
	public boolean isDeckViewNormal()
	{

		if (isDownPile()) {
			for (int i = 0; i < Size(); i++) {
				DownPileCard dpc = (DownPileCard) deckCard.get(i);
				if (!dpc.isCardNormal())
					return false;
			}
		}
		return true;
		
	}
	/**
	 * Flattens each tableau wrapper that is not normal, leaving the others as they are.
	 */
	public void normalizeCard() {

		if (isDownPile()) {
			for (int i = 0; i < Size(); i++) {
				DownPileCard dpc = (DownPileCard) deckCard.get(i);
				if (!dpc.isCardNormal()) {
					dpc.FlattenDownPileCard();
				}
			}
		}
	}
	private void callBigAds(){
		Intent intent = new Intent(this.getContext(),  SolBigAdView.class);     
		getContext().startActivity(intent); 
	}

	@Override
	public Rect estimateDropLocation(DragSource source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo,
			Rect recycle) {
		// Null means no drop location is estimated.
		return null;
	}

	@Override
	public void onDragEnter(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		
	}

	@Override
	public void onDragExit(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
	}

	public void onDragOver(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		
	}

	/**
	 * Always accepts; legality is decided in onDrop, which falls back to goUpPile for illegal
	 * drops.
	 */
	public boolean acceptDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {
		return true;
	}

	/**
	 * Handles a dropped single card or group. An illegal drop tries to send the card to a
	 * foundation through goUpPile; otherwise it only clears Sol.isCardMoving.
	 */
	public void onDrop(DragSource source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo) {

		if (dragInfo instanceof CardView) {
			CardView fc = (CardView) dragInfo;
			DeckView f = fc.getDeckView();
			
			if (!canDropHere(f, fc)){
				if (fc.canGoUpPile()){
					fc.goUpPile(mlistener);
					checkWin();
				}
				else {
					Sol.isCardMoving = false;
				}
				return;
			}
			// For a waste source with more than 3 cards, PopWaste also detaches the view and an
			// animation runs; Sol.isCardMoving is not cleared on this path here.
			if (f.vDeckType == DeckType.DECK_WASTE && f.deckCard.size() > 3) {
				Push(f.PopWaste());
				PileToPileAnimation pta = new PileToPileAnimation(f, this);
				pta.StartAnimate_Pop();
			} else {
				Push(f.Pop());
				Sol.isCardMoving = false;
			}
			if (mlistener != null) {
				// A single-card move is reported once, as the first move with index 0.
				mlistener.moved(true, f, this, fc, 0);
			}
			checkWin();
		} else if (dragInfo instanceof DownPileCard) {
			DownPileCard fdpc = (DownPileCard) dragInfo;
			DeckView f = fdpc.getDeckView();

			// A drop onto a pile of the same DeckType never moves the group here. The group is
			// flattened, then sent to a foundation if canGoUpPile allows, or else turned face up.
			if (f.getDeckType() == getDeckType()){
				fdpc.FlattenDownPileCard();
				if (fdpc.canGoUpPile()){
					fdpc.goUpPile(mlistener);
					checkWin();
				}
				else {
					if (!fdpc.isCardUp()){
						fdpc.flip();
					}
					Sol.isCardMoving = false;
				}
			}
			else {
	
				if (!canDropHere(f, fdpc)) {
					fdpc.FlattenDownPileCard();
					if (fdpc.canGoUpPile()){
						fdpc.goUpPile(mlistener);
						checkWin();
					}
					else {
						if (!fdpc.isCardUp()){
							fdpc.flip();
						}
						
						Sol.isCardMoving = false;
					}
					return;
				}
				
				// first check if this deck has down piles that need to be normalized
				if (!isDeckViewNormal())
				{
					// flatten the down piles in this deck first
					normalizeCard();
				}
				
				ArrayList<Card> undoPile = new ArrayList<Card>();
				// Moves cards in Dequeue order; undoPile records Top after each Push, which in a
				// tableau is the newly made wrapper.
				while (fdpc.getDeckCard().size() > 0) {
					
					Push(fdpc.getDeckCard().Dequeue());
					undoPile.add(Top());
				}
				// Removes the emptied wrapper from the source pile. If the source's new top is
				// face down, its inner top card is flipped, and that reveal is reported after the
				// moves together with the moved count.
				f.Pop();
				DownPileCard dpReveal = null;
				boolean reveal = false;
				if (f.Top() != null && !f.Top().isCardUp()) {
					
					dpReveal = (DownPileCard) f.Top();
					dpReveal.getDeckCard().Top().flip();
					reveal = true;
				}
				pushUndoMove(undoPile, f);
				if (reveal){
					if (mlistener != null && dpReveal != null) {
						mlistener.moved(false, null, null,
								dpReveal.getDeckCard().Top(), undoPile.size());
					}
				}	
				checkWin();
				Sol.isCardMoving = false;
			}
		} else {
			// Any payload that is neither kind of card only shows a toast.
			toast("Invlaid object drop " + source.toString());
		}
	}

	/**
	 * Reports moves in pile order. Only the first passes true, and each passes its index i;
	 * wrappers report their inner top card.
	 */
	private void pushUndoMove(ArrayList<Card> undoPile, DeckView f) {

		for (int i = 0; i < undoPile.size(); i++) {
			if (undoPile.get(i) instanceof CardView) {
				if (mlistener != null) {
					mlistener.moved(i == 0, f, this, (CardView)undoPile.get(i), i);
				}
			}
			else {
				DownPileCard dpc = (DownPileCard) undoPile.get(i);

				if (mlistener != null) {
					mlistener.moved(i == 0, f, this, dpc.getDeckCard().Top(), i);
				}
			}
		}
	}

	public void toast(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	private void checkWin() {
	}

	@Override
	public String toString() {
		String s = "";

		// One line per entry, in index order, joined by newlines.
		for (int i = 0; i < deckCard.size(); i++) {
			if (s.equals("")) {
				s = deckCard.get(i).toString();
			} else {
				s = s + "\n" + deckCard.get(i).toString();
			}
		}
		return s;
	}
}
