package app.animation;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import android.transition.Fade;
import android.transition.Slide;

@TargetApi(21)
public class FadeSlideVisibility extends Visibility {

    private Fade fadeTransition = new Fade(Visibility.MODE_IN);
    private Slide slideTransition = new Slide(Gravity.TOP);
    private int targetId;

    public FadeSlideVisibility(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        super.captureEndValues(transitionValues);
        // Start and end values are captured for the slide as well, so either delegate can build an
        // animator for the same views.
        slideTransition.captureEndValues(transitionValues);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        slideTransition.captureStartValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {

        // A disappearing view has only start values and an appearing view only end values, so
        // either side may hold the view.
        View view = null;

        //Step 1: get the view
        if (startValues != null && startValues.view != null)
            view = startValues.view;
        else if (endValues != null && endValues.view != null)
            view = endValues.view;

        //Step 2: do I need to use fade or slide-in transition?
        if (view != null && view.getId() == targetId) {
            // Only the view whose id matches targetId slides in from the top; every other view
            // fades.
            return slideTransition.createAnimator(sceneRoot, startValues, endValues);
        } else {
            return fadeTransition.createAnimator(sceneRoot, startValues, endValues);
        }
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, TransitionValues startValues, int startVisibility, TransitionValues endValues, int endVisibility) {
        try {
            // Any failure in the framework's disappear handling is swallowed and no animation runs
            // for that view.
            return super.onDisappear(sceneRoot, startValues, startVisibility, endValues, endVisibility);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
