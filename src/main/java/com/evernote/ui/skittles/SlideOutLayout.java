/*
 * Slides itself vertically outside its parent's bounds and back, driven by a Rebound spring whose
 * value 1 means shown (translation startTranslation) and 0 means hidden (translation
 * endTranslation). setHidden measures screen positions to get the travel distance in the chosen
 * direction. The spring listener maps each value to translationY and, at rest, tells the slide
 * listener whether the layout ended hidden. setSlideOutDirection must be called before the first
 * setHidden that changes state, because setHidden switches on the direction.
 */
package com.evernote.ui.skittles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import logging.Logger2;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class SlideOutLayout extends RelativeLayout {

    /**
     * Origami tension 24 and friction 6; the constructor also turns on overshoot clamping.
     */
    private static final SpringConfig springConfig = SpringConfig.fromOrigamiTensionAndFriction(24, 6);

    public enum SlideDirection {UP, DOWN};

    public interface SlideListener {
        public void onSlide(boolean hidden);
    }

    private Spring spring;

    protected static final Logger2 logger = new Logger2("SlideOutLayout", null);
    private SlideDirection direction;
    private boolean hidden;

    protected int startTranslation;
    protected int endTranslation;
    protected SlideListener slideListener;

    public int getStartTranslation() {
        return startTranslation;
    }

    public int getEndTranslation() {
        return endTranslation;
    }

    public boolean isAtRest() {
        return spring.isAtRest();
    }

    public SlideOutLayout(Context context) {
        this(context, null);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Current and end values both start at 1, so the layout begins shown and at rest. Clamping
     * keeps the value from overshooting past 0 or 1.
     */
    public SlideOutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(springConfig);
        spring.setOvershootClampingEnabled(true);

        SpringListener springListener = new SpringListener();
        spring.setCurrentValue(1);
        spring.setEndValue(1);
        spring.addListener(springListener);
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        // Returning early on an unchanged state keeps repeated calls from restarting the spring.
        if (hidden == this.hidden) {
            return;
        }
        this.hidden = hidden;

        int[] location = {0, 0};
        getLocationOnScreen(location);
        View parent = (View)getParent();
        int[] parentLocation = {0, 0};
        parent.getLocationOnScreen(parentLocation);
        startTranslation = 0;

        switch (direction) {
            case DOWN:
                // Subtracting the current translation measures from the untranslated position, so
                // calls made mid-slide give the same target. Example: parent top 100 and height
                // 800, layout top 700 with translation 0 gives 900 - 700 = 200, putting the
                // layout's top on the parent's bottom edge.
                endTranslation = (parentLocation[1] + parent.getHeight()) - (location[1] - (int)getTranslationY());
                break;
            case UP:
                // Example: parent top 100, layout top 300 and height 50 gives 100 - 350 = -250,
                // putting the layout's bottom on the parent's top edge.
                endTranslation = (parentLocation[1]) - ((location[1] - (int)getTranslationY()) + getHeight());
                break;
        }

        spring.setCurrentValue(spring.getCurrentValue());
        this.hidden = hidden;
        // Hidden drives the spring toward 0, shown toward 1.
        spring.setEndValue(hidden ? 0 : 1);
    }

    /**
     * Both translations are set to endTranslation, so the update formula gives that value for any
     * spring value: (E - E) * v + E = E. With hideWhileSettling the spring jumps to its end and
     * rests while the view is invisible, and a post with zero delay shows it again on a later
     * message-loop pass.
     */
    public void setImmediateRestState(boolean hidden, int endTranslation, boolean hideWhileSettling) {
        double endValue = hidden ? 0 : 1;
        if (hideWhileSettling) {
            setVisibility(View.INVISIBLE);
        }
        this.hidden = hidden;
        this.startTranslation = endTranslation;
        this.endTranslation = endTranslation;
        spring.setEndValue(endValue);
        if (hideWhileSettling) {
            spring.setCurrentValue(endValue);
            spring.setAtRest();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.VISIBLE);
                }
            }, 0);
        }
    }

    /**
     * Brings the layout back into view: animated through the spring, or put at rest there at
     * once.
     */
    public void slideIn(boolean animated) {
        if (animated) {
            setHidden(false);
        } else {
            // Rests immediately at translation 0 in the shown state.
            setImmediateRestState(false, 0, false);
        }
    }

    public void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    public void setSlideOutDirection(SlideDirection direction) {
        this.direction = direction;
    }

    private class SpringListener implements com.facebook.rebound.SpringListener {

        /**
         * Interpolates linearly: with start 0 and end 200, value 1 gives 0, 0.5 gives 100 and 0
         * gives 200.
         */
        @Override
        public void onSpringUpdate(Spring spring) {
            float value = (float)spring.getCurrentValue();
            setTranslationY((startTranslation - endTranslation) * value + endTranslation);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Reports hidden only when the spring rests at exactly 0; nothing is reported when no
            // listener is set.
            if (slideListener != null) {
                slideListener.onSlide(spring.getCurrentValue() == 0);
            }
        }

        @Override
        public void onSpringActivate(Spring spring) {}

        @Override
        public void onSpringEndStateChange(Spring spring) {}
    }
}
