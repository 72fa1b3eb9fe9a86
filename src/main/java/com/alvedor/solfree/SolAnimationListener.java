/*
 * Callback interface with one call at an animation's start and one at its end.
 */
package com.alvedor.solfree;

public interface SolAnimationListener {
    public void animationStarted();
    public void animationEnded();
}
