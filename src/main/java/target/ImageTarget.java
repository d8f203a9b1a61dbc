package target;

import android.graphics.drawable.Drawable;

import ui.transition.Transition2;

/**
 * A transition target that shows a drawable: the cross-fade reads the one shown and puts the faded one in its place.
 */
public interface ImageTarget extends Transition2.Target {

    Drawable getCurrentDrawable();

    void setDrawable(Drawable drawable);
}
