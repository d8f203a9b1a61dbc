/*
 * Applies one Transition to all four fragment transition slots, so entering, exiting, re-entering
 * and returning animate the same way. A null fragment is ignored.
 */
package app.animation;

import android.annotation.TargetApi;
import android.transition.Transition;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

@TargetApi(21)
public class FragmentTransitionUtils {

    public static void setFragmentTransition(@Nullable Fragment fragment, Transition transition) {
        if (fragment == null) return;

        fragment.setEnterTransition(transition);
        fragment.setExitTransition(transition);
        fragment.setReenterTransition(transition);
        fragment.setReturnTransition(transition);
    }

    public interface ContainerProvider {
        int getContainerId();
    }
}
