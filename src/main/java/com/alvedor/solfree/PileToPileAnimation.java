/*
 * Animates cards between the stock and waste piles by chaining up to three TranslateAnimations,
 * one per card, on the shared overlay views Sol.movingCard, movingCard2 and movingCard3.
 * StartAnimate picks stock-to-waste or waste-to-stock from the two piles' types, while
 * StartAnimate_Pop only slides the top waste cards sideways. Each stage hides the real card when
 * it starts, and its end callback either starts the next stage or calls FinalizeAnim. FinalizeAnim
 * is the only place that changes the piles with Pop and Push, notifies the MoveListener, shows the
 * cards again and hides the overlays. Sol.isCardMoving is raised while a stage runs and cleared
 * when it ends.
 */
package com.alvedor.solfree;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

// animation of move 1-pile card to 1-pile
public class PileToPileAnimation {
	private DeckView srcPile, dstPile;
    private MoveListener mlistener;
    /**
     * Subtracted from every stage's duration, so three chained stages take Sol.Duration_MoveCards
     * minus 30 ms; for example, 300 becomes three stages of 300 / 3 - 10 = 90 ms.
     */
    private static int OFFSET = 10; //Magic Offset
    
    /**
     * Passed to animateMoveToPile, and turned into Sol.UNDO_MOVE in the listener's last argument.
     */
    private boolean isUndo;

    /**
     * Raw list of SolMoves.solMove records, set only by the three-argument constructor; when it is
     * non-null, FinalizeAnim flips cards instead of notifying the listener.
     */
    private ArrayList moves = null;
    /**
     * Cards dealt per turn, read once at construction; 1 selects the single-card paths in
     * doWasteAnim and FinalizeAnim, and any other value selects the multi-card paths.
     */
    private int nofCard = Sol._123Cards;
    
    /**
     * Set by StartAnimate_Pop; it makes FinalizeAnim leave both piles as they are and only call
     * the source pile's deckChanged.
     */
    private boolean isPopOnly;
    
    public PileToPileAnimation(DeckView srcPile, DeckView dstPile) {
        this.srcPile = srcPile; this.dstPile = dstPile;
        isPopOnly = false;
        isUndo = false;
    }
    
    public PileToPileAnimation(DeckView srcPile, DeckView dstPile, ArrayList moves) {
    	// from Waste -> Stock, replaying the given moves
        this.srcPile = srcPile; this.dstPile = dstPile;
        isPopOnly = false; this.moves = moves;
        isUndo = false;
    }

    public void addMoveListener(MoveListener mlistener) {
        this.mlistener = mlistener;
    }
    
    public void StartAnimate_Pop() {
    	try {
	        // Acts only when the source is the waste; any exception is swallowed, so nothing
	        // reports a failure.
	        if (srcPile.vDeckType == DeckView.DeckType.DECK_WASTE) {
	        	isPopOnly = true;
	        	doWasteAnimPop();
	        }
    	} catch(Exception e) {}
    }
    
    private void doWasteAnimPop() {
    	try {
	        // With fewer than three waste cards there is no pop animation and no deckChanged call.
	        if (srcPile.Size() >= 3) {
		        ArrayList<CardView> al = new ArrayList<CardView>();
		        
		        int i;
		        // Collects the top two waste cards, top first: with 5 cards, indices 4 then 3.
		        for (i = srcPile.Size(); i > srcPile.Size() - 2; i--) {
		        	if (i > 0 )
		        		al.add((CardView)srcPile.deckCard.get(i - 1));
		        }
	
		        do_animCardToCard_Waste_Pop_First(al);
	        }
    	} catch(Exception e) {}
    }
    
	public void StartAnimate(boolean isUndo) {
		try {
			this.isUndo = isUndo;
		
	        // Only stock-to-waste (DECK_CARDS to DECK_WASTE) and waste-to-stock are handled; any
	        // other pair of pile types does nothing.
	        if (srcPile.vDeckType == DeckView.DeckType.DECK_CARDS && dstPile.vDeckType == DeckView.DeckType.DECK_WASTE) {
	        	try {
	        	doWasteAnim();
	        	} catch(Exception e) {}
	        } else if (srcPile.vDeckType == DeckView.DeckType.DECK_WASTE && dstPile.vDeckType == DeckView.DeckType.DECK_CARDS) {
	        	// This direction replays the moves given to the three-argument constructor.
	        	doWasteAnim(moves);
	        }
		} catch(Exception e) {}
	}
	
    private void doWasteAnim(ArrayList moves0) {
        // A single recorded move lets the card animate itself to the move's fromPile, after which
        // it is turned face down; several moves go through the three-card fan toward dstPile.
        if (moves0.size() == 1) {
        	SolMoves.solMove sm = (SolMoves.solMove) moves0.get(0);
        	CardView c = sm.card;
            c.animateMoveToPile(sm.fromPile, true, mlistener, isUndo);
            if ( c.isCardUp() )
            	c.flip();
        } else {
        	int i;
	        ArrayList<CardView> al = new ArrayList<CardView>();
        	for(i = 0; i < moves0.size(); i++)
        		al.add(((SolMoves.solMove)moves0.get(i)).card);
	        anim3CardToCard_Waste(al);
        }
    }
    
	private void doWasteAnim() {
        // With one card per deal, the top stock card is turned face up before doAnimCardToWaste
        // animates it together with the visible waste cards.
        if (nofCard == 1) {
        	if ( srcPile.Top() != null ) {
        		if ( !srcPile.Top().isCardUp() )
        			((CardView)srcPile.Top()).flip();
        		doAnimCardToWaste((CardView)srcPile.Top());
        	}
        } else {
	        ArrayList<CardView> al = new ArrayList<CardView>();
	        int i;
	        // Collects the top nofCard stock cards, top first; the i > 0 test drops missing ones,
	        // so with 2 cards and nofCard 3 the list holds indices 1 and 0 only.
	        for (i = srcPile.Size(); i > srcPile.Size() - nofCard; i--) {
	        	if (i > 0 )
	        		al.add((CardView)srcPile.deckCard.get(i - 1));
	        }
	        anim3CardToCard_Waste(al);
        }
    }
        
    private void doAnimCardToWaste(CardView c) {
        ArrayList<CardView> al = new ArrayList<CardView>();
        al.add(c);
        // The new card comes first; when the waste already has three or more cards, its top three
        // follow, top first, so the later stages can shift each one into the slot of the card
        // below it. Otherwise only the single first stage runs.
        if (dstPile.Size() >= 3) {
	        al.add((CardView)dstPile.deckCard.get(dstPile.Size() - 1));
	        al.add((CardView)dstPile.deckCard.get(dstPile.Size() - 2));
	        al.add((CardView)dstPile.deckCard.get(dstPile.Size() - 3));
        }
        animCardToCard_Waste(al);
    }
    
    // 2nd/3rd is not visible
    public void animCardToCard_Waste(ArrayList<CardView> al)
    {
        // Sizes all three overlays and puts movingCard on top, so the incoming card covers the
        // waste cards being shifted.
        initMovingCardsWaste();
        SortMovingCard();
        do_animCardToCard_Waste_First(al);        	
    }

    /**
     * First stage: moves a copy of al[0] on movingCard from the card's position to dstPile's. A
     * one-card list ends here with FinalizeAnim; otherwise the second stage runs and reads entries
     * 1 and 2.
     */
    public void do_animCardToCard_Waste_First(final ArrayList<CardView> al)
    {
    	final CardView c = al.get(0);
        final int nofMove = al.size();
        
        SortMovingCard();

        int[] srcXY = c.getLocationInWindow();
        int[] dstXY = dstPile.getLocationInWindow();
        TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
        // Fill-after keeps the overlay at its destination until FinalizeAnim clears its animation.
        anim.setFillAfter(true);
        anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { 
                Sol.isCardMoving = true;
                Sol.movingCard.setVisibility(CardView.VISIBLE);            
                // The real card is hidden as the animation begins, leaving only the overlay copy
                // visible.
                c.setVisibility(CardView.GONE);
            };
            public void onAnimationRepeat(Animation animation) {};
            public void onAnimationEnd(Animation animation)
            { 
                if (nofMove > 1) {
                	do_animCardToCard_Waste_Second(al);
                } else {
        	        FinalizeAnim(al);
                }
                
                // Cleared after the next stage has been started; that stage's own start callback
                // sets it again.
                Sol.isCardMoving = false;
            }
        });

        Sol.movingCard.setVisibility(CardView.VISIBLE);
        Sol.movingCard.copyCard(c);
        // Sized to Sol.MovingCard_Ratio times the card size, truncated; for example, a ratio of
        // 1.5 and a width of 80 gives 120.
        Sol.movingCard.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
        Sol.movingCard.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
        Sol.movingCard.startAnimation(anim);        
    }	    

    /**
     * Second stage: moves a copy of al[1] on movingCard2 to al[2]'s position, then always runs the
     * third stage.
     */
    public void do_animCardToCard_Waste_Second(final ArrayList<CardView> al)
    {
    	final CardView c = al.get(1);

        int[] srcXY = new int[2];
        c.getLocationInWindow(srcXY);
        // Unlike the first stage, which uses CardView's own no-argument getLocationInWindow, this
        // reads the platform window position into an array and removes the title bar height from y
        // itself.
        srcXY[1] -= Sol.titlebarHeight; // special case
        
        CardView dstCard = al.get(2);
        int[] dstXY = new int[2];
        dstCard.getLocationInWindow(dstXY);
        dstXY[1] -= Sol.titlebarHeight; // special case

        TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
        anim.setFillAfter(true); 
        anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { 
            	Sol.isCardMoving = true;
            	Sol.movingCard2.setVisibility(CardView.VISIBLE);

            	c.setVisibility(CardView.GONE);
            };
            public void onAnimationRepeat(Animation animation) {};
            public void onAnimationEnd(Animation animation) 
            { 
                do_animCardToCard_Waste_Last(al);
            	
            	Sol.isCardMoving = false;
            }
        });

        Sol.movingCard2.setVisibility(CardView.VISIBLE);
        Sol.movingCard2.copyCard(c);

        Sol.movingCard2.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
        Sol.movingCard2.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);

        Sol.movingCard2.startAnimation(anim);
    }
    
    /**
     * Third stage: moves al[2] on movingCard3 to al[3]'s position and then finalizes, so the list
     * must hold four cards.
     */
    public void do_animCardToCard_Waste_Last(final ArrayList<CardView> al)
    {
    	final CardView c = al.get(2);

        int[] srcXY = new int[2];
        c.getLocationInWindow(srcXY);
        srcXY[1] -= Sol.titlebarHeight; // special case
        
        CardView dstCard = al.get(3);
        int[] dstXY = new int[2];
        dstCard.getLocationInWindow(dstXY);
        dstXY[1] -= Sol.titlebarHeight; // special case

        TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
        anim.setFillAfter(true); 

        anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { 
            	Sol.isCardMoving = true;
            	Sol.movingCard3.setVisibility(CardView.VISIBLE);            

            	c.setVisibility(CardView.GONE);
            };
            public void onAnimationRepeat(Animation animation) {};
            public void onAnimationEnd(Animation animation) 
            { 
    	        FinalizeAnim(al);
            	
            	Sol.isCardMoving = false;
            }
        });

        Sol.movingCard3.setVisibility(CardView.VISIBLE);
        Sol.movingCard3.copyCard(c);

        Sol.movingCard3.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
        Sol.movingCard3.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);

        Sol.movingCard3.startAnimation(anim);
    }

    private void moveCardToBack(View card) {
        ViewGroup viewGroup = (ViewGroup)card.getParent();
        int i;
        int n = viewGroup.indexOfChild(card);
        
        for (i = 0; i < n; i++) {
        	if (viewGroup.getChildAt(i) instanceof CardView) 
        	{
        		viewGroup.bringChildToFront(viewGroup.getChildAt(i));
        	}
        }
    }
    /**
     * Raises the card to the top of its parent's drawing order; getChildAt(indexOfChild(card)) is
     * the card itself.
     */
    private void moveCardToFront(View card) {
        ViewGroup viewGroup = (ViewGroup)card.getParent();
        viewGroup.bringChildToFront(viewGroup.getChildAt(viewGroup.indexOfChild(card)));
    }

    /**
     * Calls in the order 3, 2, 1, so movingCard ends on top and movingCard3 lowest.
     */
    private void SortMovingCard() {
    	//select 1st/2nd/3rd
    	//helpful if movingCard/2/3 is viewGroup's child
    	moveCardToFront(Sol.movingCard3);
    	moveCardToFront(Sol.movingCard2);
    	moveCardToFront(Sol.movingCard);
    }
    
    /**
     * Reverse order: movingCard3 ends on top, so in the fan each later card covers the one before
     * it.
     */
    private void Sort3MovingCard() {
    	//select 1st/2nd/3rd
    	//helpful if movingCard/2/3 is viewGroup's child
    	moveCardToFront(Sol.movingCard);
    	moveCardToFront(Sol.movingCard2);
    	moveCardToFront(Sol.movingCard3);
    }
    
    /**
     * Sets the layout size of all three overlays to the scaled card size and requests a redraw;
     * each stage also sets the overlays' width and height fields to the same values.
     */
    private void initMovingCardsWaste()
    {
        MyAbsoluteLayout.LayoutParams movingCardParams = (MyAbsoluteLayout.LayoutParams)Sol.movingCard.getLayoutParams();
        movingCardParams.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
        movingCardParams.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
        
        MyAbsoluteLayout.LayoutParams movingCardParams2 = (MyAbsoluteLayout.LayoutParams)Sol.movingCard2.getLayoutParams();
        movingCardParams2.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
        movingCardParams2.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
        
        MyAbsoluteLayout.LayoutParams movingCardParams3 = (MyAbsoluteLayout.LayoutParams)Sol.movingCard3.getLayoutParams();
        movingCardParams3.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
        movingCardParams3.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
        
        Sol.movingCard.invalidate();
        Sol.movingCard2.invalidate();
        Sol.movingCard3.invalidate();
    }
    
    // always flip-up (3 cards)
	public void anim3CardToCard_Waste(ArrayList<CardView> al)
	{
	    // Every card is turned face up during its stage and lands at dstPile's
	    // getLocationInWindow2 position, shifted right by 0, 1 or 2 Horiz_UP_Margin, which fans
	    // the cards out.
	    initMovingCardsWaste();
	    Sort3MovingCard();
	    do_anim3CardToCard_Waste_First(al);        	
	}
	
	public void do_anim3CardToCard_Waste_First(final ArrayList<CardView> al)
	{
		final CardView c = al.get(0);
	    if ( !c.isCardUp() )
	    	c.flip();
	    final int nofMove = al.size();
		
	    int[] srcXY = c.getLocationInWindow();
	    int[] dstXY = dstPile.getLocationInWindow2();
	    TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
	    anim.setFillAfter(true);
	    anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) { 
	            Sol.isCardMoving = true;
	            Sol.movingCard.setVisibility(CardView.VISIBLE);
	            
	            c.setVisibility(CardView.GONE);
	        };
	        public void onAnimationRepeat(Animation animation) {};
	        public void onAnimationEnd(Animation animation)
	        { 
	            // A one-card list finalizes here; longer lists continue with the second card.
	            if (nofMove > 1) {
	            	do_anim3CardToCard_Waste_Second(al);
	            } else {
	    	        FinalizeAnim(al);
	            }
	            
	            Sol.isCardMoving = false;
	        }
	    });
	
	    Sol.movingCard.setVisibility(CardView.VISIBLE);
	    Sol.movingCard.copyCard(c);
	    Sol.movingCard.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
	    Sol.movingCard.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
	    Sol.movingCard.startAnimation(anim);        
	}
	
	public void do_anim3CardToCard_Waste_Second(final ArrayList<CardView> al)
	{
		final CardView c = al.get(1);
	    if ( !c.isCardUp() )
	    	c.flip();
		
	    int[] srcXY = c.getLocationInWindow();
	    int[] dstXY = dstPile.getLocationInWindow2();
	    // The second card lands one margin right of the first; for example, with a margin of 20
	    // and a pile at x 100 it lands at x 120.
	    dstXY[0] += Sol.Horiz_UP_Margin;
	    TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
	    anim.setFillAfter(true); 
	    anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) { 
	        	Sol.isCardMoving = true;
	        	Sol.movingCard2.setVisibility(CardView.VISIBLE);
	
	        	c.setVisibility(CardView.GONE);
	        };
	        public void onAnimationRepeat(Animation animation) {};
	        public void onAnimationEnd(Animation animation) 
	        { 
		        // A two-card list stops here, so a short final deal never reads al.get(2).
		        if (al.size() > 2) {
	                do_anim3CardToCard_Waste_Last(al);
		        } else {
	    	        FinalizeAnim(al);
		        }
	        	
	        	Sol.isCardMoving = false;
	        }
	    });
	
	    Sol.movingCard2.setVisibility(CardView.VISIBLE);
	    Sol.movingCard2.copyCard(c);
	    Sol.movingCard2.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
	    Sol.movingCard2.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
	    Sol.movingCard2.startAnimation(anim);
	}
	
	public void do_anim3CardToCard_Waste_Last(final ArrayList<CardView> al)
	{
		final CardView c = al.get(2);
	    if ( !c.isCardUp() )
	    	c.flip();
		
	    int[] srcXY = c.getLocationInWindow();
	    int[] dstXY = dstPile.getLocationInWindow2();
	    // The third card lands two margins right: x 140 in the same example.
	    dstXY[0] += Sol.Horiz_UP_Margin * 2;
	    TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
	    anim.setFillAfter(true);

	    anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) { 
	        	Sol.isCardMoving = true;
	        	Sol.movingCard3.setVisibility(CardView.VISIBLE);            
	
	        	c.setVisibility(CardView.GONE);
	        };
	        public void onAnimationRepeat(Animation animation) {};
	        public void onAnimationEnd(Animation animation) 
	        { 
		        FinalizeAnim(al);
	        	
	        	Sol.isCardMoving = false;
	        }
	    });
	
	    Sol.movingCard3.setVisibility(CardView.VISIBLE);
	    Sol.movingCard3.copyCard(c);
	    Sol.movingCard3.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
	    Sol.movingCard3.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
	    Sol.movingCard3.startAnimation(anim);
	}
	
	/// pop-animation only
	public void do_animCardToCard_Waste_Pop_First(final ArrayList<CardView> al)
	{
		final CardView c = al.get(0);
		
		SortMovingCard();
	
	    int[] srcXY = c.getLocationInWindow();
	    // The destination is the card's own position moved right by one margin, a purely sideways
	    // slide; the top card goes first on movingCard.
	    int[] dstXY = c.getLocationInWindow();
	    dstXY[0] += Sol.Horiz_UP_Margin;
	    TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
	    anim.setFillAfter(true);
	    anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) { 
	            Sol.isCardMoving = true;
	            Sol.movingCard.setVisibility(CardView.VISIBLE);
	            
	            c.setVisibility(CardView.GONE);
	        };
	        public void onAnimationRepeat(Animation animation) {};
	        public void onAnimationEnd(Animation animation)
	        { 
	        	do_animCardToCard_Waste_Pop_Second(al);
	        	
	            Sol.isCardMoving = false;
	        }
	    });
	
	    Sol.movingCard.setVisibility(CardView.VISIBLE);
	    Sol.movingCard.copyCard(c);
	    Sol.movingCard.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
	    Sol.movingCard.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
	    Sol.movingCard.startAnimation(anim);        
	}
	
	/**
	 * Slides the second waste card on movingCard2 in the same way, then finalizes, which for a pop
	 * only calls deckChanged.
	 */
	public void do_animCardToCard_Waste_Pop_Second(final ArrayList<CardView> al)
	{
		final CardView c = al.get(1);
		
	    int[] srcXY = c.getLocationInWindow();
	    int[] dstXY = c.getLocationInWindow();
	    dstXY[0] += Sol.Horiz_UP_Margin;
	    TranslateAnimation anim = new TranslateAnimation(srcXY[0], dstXY[0], srcXY[1], dstXY[1]);
	    anim.setFillAfter(true); 
	    anim.setDuration(Sol.Duration_MoveCards / 3 - OFFSET);
	    anim.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) { 
	        	Sol.isCardMoving = true;
	        	Sol.movingCard2.setVisibility(CardView.VISIBLE);
	
	        	c.setVisibility(CardView.GONE);
	        };
	        public void onAnimationRepeat(Animation animation) {};
	        public void onAnimationEnd(Animation animation) 
	        { 
    	        FinalizeAnim(al);
	        	
	        	Sol.isCardMoving = false;
	        }
	    });
	
	    Sol.movingCard2.setVisibility(CardView.VISIBLE);
	    Sol.movingCard2.copyCard(c);
	    Sol.movingCard2.width = (int)(Sol.MovingCard_Ratio * Sol.cardWidth);
	    Sol.movingCard2.height = (int)(Sol.MovingCard_Ratio * Sol.cardHeight);
	    Sol.movingCard2.startAnimation(anim);
	}

	private void FinalizeAnim(ArrayList<CardView> al) 
	{
		if (!isPopOnly) {
	        // With one card per deal only the top source card moves, even when al also holds the
	        // three waste cards that were shifted on screen.
	        if (nofCard == 1) {
	        	if (srcPile.Top() != null) {
	        		Card top = srcPile.Pop();
	                dstPile.Push(top);
	                if (top instanceof CardView) {
	                	// With no replayed moves, the listener hears of the move, tagged
	                	// Sol.UNDO_MOVE for an undo and 0 otherwise; replayed moves flip the card
	                	// instead.
	                	if ( moves == null ) {
		                	if ( mlistener != null )
		                		mlistener.moved(true, srcPile, dstPile, (CardView)top, isUndo ? Sol.UNDO_MOVE : 0);
	                	} else {
	                		top.flip();
	                	}
	                	((CardView)top).setVisibility(CardView.VISIBLE);
	                }
	        	}
	        } else {
		        // Pops one source card per list entry and stops silently if the source runs out;
		        // each pop lands on top of the destination, so the group's order reverses and the
		        // former source top ends deepest.
		        for (int i = 0; i < al.size(); i++) {
                	if (srcPile.Top() != null) {
		        		Card top = srcPile.Pop();
		                dstPile.Push(top);
		                // An entry that is not a CardView is treated as a DownPileCard and stands
		                // for the top card of its own deck.
		                CardView tc = top instanceof CardView ? (CardView)top : ((DownPileCard)top).getDeckCard().Top(); 
                		// Only the first notification passes true; the last argument is
                		// Sol.UNDO_MOVE on undo and otherwise the card's index in the group.
                		if ( moves == null ) {
		                	if ( mlistener != null )
		                		mlistener.moved(i==0, srcPile, dstPile, tc, isUndo ? Sol.UNDO_MOVE : i);
                		} else {
		                	tc.flip();
                		}
		            }
                }
	        }
		} else {
			srcPile.deckChanged(false, null);
		}
        
        // Shows again every card that a stage hid.
        for (int i = 0; i < al.size(); i++) {
        	al.get(i).setVisibility(CardView.VISIBLE);
        }
        Sol.movingCard.setVisibility(CardView.INVISIBLE);
        Sol.movingCard2.setVisibility(CardView.INVISIBLE);
        Sol.movingCard3.setVisibility(CardView.INVISIBLE);
        // Clearing the animations drops the fill-after transform, so the overlays do not stay
        // drawn at their destination.
        Sol.movingCard3.setAnimation(null);
        Sol.movingCard2.setAnimation(null);
        Sol.movingCard.setAnimation(null);
    	Sol.isCardMoving = false;
    }
    
}
