/*
 * Fades an image target from its current drawable to a new one by installing a two-layer
 * TransitionDrawable and starting it at once.
 */
package ui.transition;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import target.ImageTarget;

public class CrossFadeTransition implements Transition2<Drawable> {
    private final int duration;
    private final boolean crossFade;

    public CrossFadeTransition(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    @Override
    public boolean transition(Drawable current, Target adapter) {
        // The target must be an ImageTarget; any other Target fails with a ClassCastException.
        Drawable previous = ((ImageTarget) adapter).getCurrentDrawable();
        // We might get a null result.
        if (previous == null) {
            // The transparent layer keeps the drawable at two layers, so a target with no image
            // fades in from nothing.
            previous = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {previous, current});
        // With crossFade false, the old layer stays drawn while the new one fades in over it.
        transitionDrawable.setCrossFadeEnabled(crossFade);

        transitionDrawable.startTransition(duration);
        ((ImageTarget)adapter).setDrawable(transitionDrawable);
        return true;
    }
}
