/*
 * Tears down an activity's AppCompat action-mode bar by reflection and puts a view stub in its
 * place. resetActionMode reads the delegate held in the activity's mDelegate field, then the
 * ActionBarContextView held in that delegate's mActionModeView field. It kills that view's mode,
 * swaps the view for the supplied stub at the same child position, and clears the field.
 * copyActionModeStub builds a detached stub carrying another stub's ids, layout parameters and
 * layout resource, which is the kind of view resetActionMode inserts. Both methods log failures
 * instead of throwing.
 */
package app.actionmode;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.fragment.app.FragmentActivity;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.oldEverTask.R;

import java.lang.reflect.Field;

public class ActionModeUtil {

    protected static final logging.Logger2 logger =
            logging.Logger2.forClass(BetterFragmentActivity.class);

    public static void resetActionMode(BetterFragmentActivity activity, ViewStubCompat viewStubCompat) {
        try {
            Field delegateField = null;
            // The search starts at the runtime class, so a subclass that does not declare
            // mDelegate itself falls through to its ancestors.
            Class activityClass = activity.getClass();

            // walk up the class hierarchy until the AppCompat delegate field is found
            do {
                logger.debug("trying get get access to mDelegate class: " + activityClass, null);

                try {
                    // getDeclaredField only sees fields declared by that exact class, so a miss
                    // moves one level up; the loop stops on reaching FragmentActivity without
                    // searching it, leaving delegateField null.
                    delegateField = activityClass.getDeclaredField("mDelegate");
                } catch(Exception e) {
                    activityClass = activityClass.getSuperclass();
                }
            } while (delegateField == null && activityClass != FragmentActivity.class);

            Object delegate = null;
            if (delegateField != null) {
                // setAccessible lets reflection read the field even when it is not public.
                delegateField.setAccessible(true);
                delegate = delegateField.get(activity);
            }

            if (delegate != null) {
                Field actionModeViewField = null;
                Class appCompatDelegateClass = delegate.getClass();
                // The same upward search, now over the delegate's runtime class and ending at
                // AppCompatDelegate.
                do {
                    logger.debug("trying get get access to mActionModeView class: " + appCompatDelegateClass, null);

                    try {
                        actionModeViewField = appCompatDelegateClass.getDeclaredField("mActionModeView");
                    } catch(Exception e) {
                        appCompatDelegateClass = appCompatDelegateClass.getSuperclass();
                    }
                } while (actionModeViewField == null && appCompatDelegateClass != AppCompatDelegate.class);

                ActionBarContextView actionModeView = null;
                if (actionModeViewField != null) {
                    actionModeViewField.setAccessible(true);
                    actionModeView = (ActionBarContextView) actionModeViewField.get(delegate);
                }

                if (actionModeView != null) {
                    ViewGroup parent = (ViewGroup) actionModeView.getParent();
                    actionModeView.killMode();

                    if (parent != null) {
                        // Linear search for the view's slot: with three children and the bar at
                        // position 1, index ends at 1 and the stub takes that slot after removal;
                        // if the bar is absent, index ends at childCount and the stub is appended.
                        int index = 0;
                        int childCount = parent.getChildCount();
                        while (index < childCount && parent.getChildAt(index) != actionModeView) {
                            index++;
                        }
                        parent.removeView(actionModeView);

                        // put the stub back where the action mode view was
                        parent.addView(viewStubCompat, index);
                    }
                }

                // The delegate's reference is cleared even when it already held null.
                actionModeViewField.set(delegate, null);
            }
        } catch (Exception e) {
            // Reflection, cast and view errors all end here and are not rethrown, so callers get
            // no signal of failure.
            logger.error("Error trying to reset action mode", e);
        }
    }

    public static ViewStubCompat copyActionModeStub(Activity activity, ViewStubCompat currentStub) {
        try {
            // Inflating with a null root and attachToRoot false yields a view without a parent, so
            // it can be added to a ViewGroup.
            ViewStubCompat newStub = (ViewStubCompat) activity.getLayoutInflater().inflate(R.layout.actionmode_view_stub, null, false);
            // Carrying over the inflated id, own id, layout params and layout resource lets the
            // new stub stand in for currentStub.
            newStub.setInflatedId(currentStub.getInflatedId());
            newStub.setId(currentStub.getId());
            newStub.setLayoutParams(currentStub.getLayoutParams());
            newStub.setLayoutResource(currentStub.getLayoutResource());

            return newStub;
        } catch (Exception e) {
            logger.error("Couldn't make a copy of the actionbar actionmode stub", e);
        }

        // Reached only after an exception, for example when currentStub is null, so callers must
        // handle null.
        return null;
    }
}
