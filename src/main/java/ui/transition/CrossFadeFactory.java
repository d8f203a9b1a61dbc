package ui.transition;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * A factory class that produces {@link Transition2} objects that perform a cross fade animation between two
 * {@link Drawable}s.
 */
public class CrossFadeFactory implements TransitionFactory<Drawable> {

    private CrossFadeTransition transition;

    private final int duration;

    protected CrossFadeFactory(int duration, boolean crossFade) {
        this.duration = duration;
    }

    @Override
    public Transition2<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        Transition2 result;
        // resources from the memory cache are shown without a transition
        if (dataSource == DataSource.MEMORY_CACHE) {
            result = NoTransition.INSTANCE;
        }
        else {

            // The transition is created on the first build that does not come from the memory
            // cache. Every later call reuses it, so all such results share one instance.
            if (transition == null) {
                transition = new CrossFadeTransition(duration, /*crossFade=*/ false);
            }
            result = transition;
        }
        return result;
    }

    /**
     * Creates {@link CrossFadeFactory} instances with a 300 ms cross fade.
     */

    public static class Factory {
        public CrossFadeFactory create()
        {
            // The duration is in milliseconds.
            return new CrossFadeFactory(300, false);
        }
    }
}
