/*
 * Reacts to the collect-feature prompt being hidden. A touch dismissal opens the home drawer and
 * subscribes, bound to the activity's lifecycle, to the activity's drawer state stream. States
 * that pass DrawerOpenedPredicate are handed to DrawerOpenedConsumer. On every hide the prompt is
 * recorded as shown and the activity's collectPrompt reference is cleared.
 */
package com.evernote.ui;

import android.view.MotionEvent;

import com.evernote.PreferenceRegistry;

import io.reactivex.internal.functions.Functions;
import lifecycle.LifecycleTransformers;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import io.reactivex.plugins.RxJavaPlugins;

class DrawerMotionListener implements MaterialTapTargetPrompt.OnHidePromptListener {

    final DrawerAbstractActivity activity;

    DrawerMotionListener(DrawerAbstractActivity drawerAbstractActivity) {
        this.activity = drawerAbstractActivity;
    }

    @Override
    public void onHidePromptComplete() {
        // Both callbacks clear collectPrompt, so whichever of them runs leaves the activity
        // holding no prompt.
        activity.collectPrompt = null;
    }

    @Override
    public void onHidePrompt(MotionEvent e, boolean fromTouch) {
        DrawerAbstractActivity.LOG.debug("createCollectFeaturePrompt(): " + fromTouch, null);
        if (fromTouch) {
            HomeDrawerFragment fragment = activity.homeDrawerFragment;
            fragment.drawerLayout.openDrawer(fragment.drawerContainer);
            // mActivity is cast to DrawerAbstractActivity to reach stateSubject, so the fragment
            // must be hosted by one.
            BetterFragmentActivity fragmentActivity = fragment.mActivity;
            ((DrawerAbstractActivity) fragmentActivity)
                    .stateSubject.compose(
                            LifecycleTransformers.<DrawerAbstractActivity.DrawerState>bindToActivity(fragmentActivity))
                    .filter(new DrawerOpenedPredicate(fragment))
                    .subscribe(
                            new DrawerOpenedConsumer(fragment, 15),
                            Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        }
        // The shown flag is set on every hide, whether or not it came from a touch.
        PreferenceRegistry.COLLECT_FEATURE_PROMPT_SHOWN.setValue(Boolean.TRUE);
        activity.collectPrompt = null;
    }
}
