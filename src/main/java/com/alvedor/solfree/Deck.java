/*
 * A Stack whose capitalised methods notify each registered DeckListener after every change. Push
 * and Pop work on the top, Queue and Dequeue on the bottom (index 0), and Top and Bottom peek at
 * those ends, returning null when the deck is empty.
 */
package com.alvedor.solfree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class Deck<E> extends Stack<E> {
    protected ArrayList<DeckListener> listeners = new ArrayList<>();

    public void addDeckListener(DeckListener listener) {
        this.listeners.add(listener);
    }

    public void removeDeckListener(DeckListener listener) {
        this.listeners.remove(listener);
    }

    public void Queue(E object) {
        add(0, object);
        // Each element is cast to Card for the notification, so anything that is not a Card throws
        // a ClassCastException here.
        OnDeckChanged(true, (Card) object);
    }

    public E Dequeue() {
        Object object = null;
        if (size() > 0) {
            object = remove(0);
        }
        // On an empty deck, listeners still get a removal notice with a null card, and null is
        // returned.
        OnDeckChanged(false, (Card) object);
        return (E) object;
    }

    public E Bottom() {
        if (size() > 0) {
            return get(0);
        }
        return null;
    }

    public E Top() {
        if (size() > 0) {
            return (E) peek();
        }
        return null;
    }

    /**
     * pop() throws EmptyStackException on an empty deck, before any listener is told.
     */
    public E Pop() {
        Object object = pop();
        OnDeckChanged(false, (Card) object);
        return (E) object;
    }

    public E Push(E object) {
        push(object);
        OnDeckChanged(true, (Card) object);
        return object;
    }

    public void OnDeckChanged(boolean isPush, Card card) {
        Iterator<DeckListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().deckChanged(isPush, card);
        }
    }
}
