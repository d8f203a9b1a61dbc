package com.obnevio.main.view;

import android.view.animation.Interpolator;

/**
 * The spring of the main tabs' slide-in menus: it runs past its end, swings back and settles; a smaller factor
 * swings faster.
 */
public class BounceInterpolator implements Interpolator {

    private final float factor;

    public BounceInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
