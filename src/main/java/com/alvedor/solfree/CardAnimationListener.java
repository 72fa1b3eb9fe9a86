/*
 * Finishes an animated card move made with the shared Sol.movingCard copy. While the copy
 * animates, the real card is hidden and Sol.isCardMoving stays true. At the end, a push takes the
 * card from its old DeckView, pushes it onto the target pile and reports the move to the
 * MoveListener. Otherwise a second animation runs the copy from the pile back to the card, which
 * is then shown again.
 */
package com.alvedor.solfree;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class CardAnimationListener implements Animation.AnimationListener {
    private CardView card;
    private boolean doingPush;
    private boolean isUndo;
    private MoveListener mlistener;
    private DeckView pile;

    public CardAnimationListener(CardView card, DeckView pile, boolean doingPush, MoveListener moveListener, boolean isUndo) {
        this.card = card;
        this.pile = pile;
        this.doingPush = doingPush;
        this.mlistener = moveListener;
        this.isUndo = isUndo;
    }

    public void setMoveListener(MoveListener ml) {
        this.mlistener = ml;
    }

    public void setIsUndo(boolean v) {
        this.isUndo = v;
    }

    /**
     * Any exception here is swallowed, so the card may stay visible while isCardMoving is already
     * true.
     */
    public void onAnimationStart(Animation animation) {
        Sol.isCardMoving = true;
        try {
            this.card.setVisibility(View.GONE);
            Sol.movingCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void onAnimationEnd(Animation animation) {
        try {
            Sol.movingCard.setAnimation(null);
            Sol.movingCard.setVisibility(View.GONE);
            // When doingPush is false the card stays in its deck. isCardMoving is cleared at once,
            // and the return animation's own start callback sets it again.
            if (!this.doingPush) {
                onMoveBack();
                Sol.isCardMoving = false;
                return;
            }
            // The source deck is kept before removal so the listener can be told where the card
            // came from. The card is taken straight out of deckCard, so the old deck is notified
            // by hand with deckChanged(false, card).
            DeckView deckPre = this.card.getDeckView();
            this.card.getDeckView().deckCard.remove(this.card);
            this.card.getDeckView().deckChanged(false, this.card);
            this.card.setVisibility(View.VISIBLE);
            this.pile.Push(this.card);
            if (this.mlistener != null) {
                // Undo moves pass Sol.UNDO_MOVE and normal moves pass 0, so the listener can tell
                // them apart.
                this.mlistener.moved(true, deckPre, this.pile, this.card, this.isUndo ? Sol.UNDO_MOVE : 0);
            }
            Sol.isCardMoving = false;
        } catch (Exception e) {
        }
        // Repeated here because an exception in the try block would skip the resets inside it.
        Sol.isCardMoving = false;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Runs the copy from the pile's window position back to the card's own position. The copy is
     * refreshed from the card and resized before the animation starts.
     */
    private void onMoveBack() {
        int[] mx = this.pile.getLocationInWindow();
        int[] cx = this.card.getLocationInWindow();
        TranslateAnimation anim = new TranslateAnimation(mx[0], cx[0], mx[1], cx[1]);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                Sol.isCardMoving = true;
                Sol.movingCard.setVisibility(View.VISIBLE);
                CardAnimationListener.this.card.setVisibility(View.GONE);
            }

            public void onAnimationEnd(Animation animation) {
                try {
                    Sol.movingCard.setAnimation(null);
                    Sol.movingCard.setVisibility(View.GONE);
                    CardAnimationListener.this.card.setVisibility(View.VISIBLE);
                    Sol.isCardMoving = false;
                } catch (Exception e) {
                }
                Sol.isCardMoving = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Keeps the copy at the card's position until the end callback hides it.
        anim.setFillAfter(true);
        anim.setDuration(Sol.Duration_MoveCards);
        Sol.movingCard.invalidate();
        Sol.movingCard.setVisibility(View.GONE);
        Sol.movingCard.copyCard(this.card);
        // The moving copy is scaled: width 100 with ratio 1.3 gives 130, with fractions dropped.
        Sol.movingCard.width = (int) (Sol.cardWidth * Sol.MovingCard_Ratio);
        Sol.movingCard.height = (int) (Sol.cardHeight * Sol.MovingCard_Ratio);
        Sol.movingCard.startAnimation(anim);
    }
}
