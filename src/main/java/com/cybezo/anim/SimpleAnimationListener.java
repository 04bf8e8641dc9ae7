package com.cybezo.anim;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * An animator listener that does nothing until a callback is overridden.
 */
public class SimpleAnimationListener extends AnimatorListenerAdapter {
}
