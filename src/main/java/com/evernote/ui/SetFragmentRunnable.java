/*
 * Swaps the activity's main fragment after choosing its transitions. Unless it is replacing, it
 * clears the transitions on all attached fragments and pops the back stack at once. If the
 * activity has a transition state holder, it compares the incoming fragment with the one tagged as
 * main and picks fades or a slide based on which of them provides a container id. It then replaces
 * the container, adds a back stack entry and runs the transaction at once.
 */
package com.evernote.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.ui.animation.ENFade;
import com.obnevio.oldEverTask.R;

import app.animation.FadeSlideVisibility;
import app.animation.FragmentTransitionUtils;

class SetFragmentRunnable implements Runnable {
    final DrawerAbstractActivity activity;
    /**
     * When false, the top back stack entry is popped before the new fragment is added.
     */
    final boolean replaceFragment;
    final EvernoteFragment fragment;

    SetFragmentRunnable(DrawerAbstractActivity drawerAbstractActivity, boolean replace, EvernoteFragment evernoteFragment) {
        this.activity = drawerAbstractActivity;
        this.replaceFragment = replace;
        this.fragment = evernoteFragment;
    }

    @Override
    public void run() {
        DrawerAbstractActivity drawerAbstractActivity = this.activity;
        // Nothing happens once the activity is exiting or finishing.
        if (!drawerAbstractActivity.mbIsExited && !drawerAbstractActivity.isFinishing()) {
            FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
            // This lookup runs before the pop, so it can name a fragment that the pop has just
            // removed.
            Fragment findFragmentByTag = this.activity.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

            if (!this.replaceFragment) {
                try {
                    // Every attached fragment gets a null transition before the pop; if the pop
                    // throws, the exception is logged and the swap still goes ahead.
                    for (Fragment next : supportFragmentManager.getFragments()) {
                        FragmentTransitionUtils.setFragmentTransition(next, null);
                    }
                    supportFragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    DrawerAbstractActivity.LOG.warn("setFragment - exception thrown calling popBackStack: ", e);
                }
            }

            FragmentTransitionUtils stateHolder = this.activity.stateHolder;
            if (stateHolder != null) {
                EvernoteFragment evernoteFragment = this.fragment;

                // If there is neither an incoming nor a current fragment, there is nothing to
                // animate.
                if (evernoteFragment != null || findFragmentByTag != null) {
                    boolean enterIsProvider = evernoteFragment instanceof FragmentTransitionUtils.ContainerProvider;
                    boolean enterHasContainer = enterIsProvider && ((FragmentTransitionUtils.ContainerProvider) evernoteFragment).getContainerId() != 0;
                    boolean currentIsProvider = findFragmentByTag instanceof FragmentTransitionUtils.ContainerProvider;
                    boolean currentHasContainer = currentIsProvider && ((FragmentTransitionUtils.ContainerProvider) findFragmentByTag).getContainerId() != 0;

                    // A note list fragment that suppresses transitions, on either side, turns both
                    // transitions off.
                    boolean noteListSuppresses = (evernoteFragment instanceof NoteListFragment && ((NoteListFragment) evernoteFragment).suppressesTransitions()) || ((findFragmentByTag instanceof NoteListFragment) && ((NoteListFragment) findFragmentByTag).suppressesTransitions());

                    if (noteListSuppresses) {
                        FragmentTransitionUtils.setFragmentTransition(findFragmentByTag, null);
                        FragmentTransitionUtils.setFragmentTransition(evernoteFragment, null);

                    } else if (enterHasContainer && !currentHasContainer) {
                        // Only the incoming fragment has a container: it slides in with
                        // FadeSlideVisibility on that container while the current fragment fades.
                        FragmentTransitionUtils.setFragmentTransition(evernoteFragment, null);
                        evernoteFragment.setEnterTransition(enterIsProvider ? new FadeSlideVisibility(((FragmentTransitionUtils.ContainerProvider) evernoteFragment).getContainerId()) : null);
                        FragmentTransitionUtils.setFragmentTransition(findFragmentByTag, new ENFade());

                    } else if (enterHasContainer || !currentHasContainer) {
                        // This branch covers both or neither having a container: if both do,
                        // transitions are turned off; if neither does, both fade.
                        if (currentHasContainer && enterHasContainer) {
                            FragmentTransitionUtils.setFragmentTransition(findFragmentByTag, null);
                            FragmentTransitionUtils.setFragmentTransition(evernoteFragment, null);

                        } else {
                            FragmentTransitionUtils.setFragmentTransition(evernoteFragment, new ENFade());
                            FragmentTransitionUtils.setFragmentTransition(findFragmentByTag, new ENFade());

                        }
                    } else {
                        // Only the current fragment has a container: the incoming fragment fades
                        // in and the current one gets no transition.
                        FragmentTransitionUtils.setFragmentTransition(evernoteFragment, new ENFade());
                        FragmentTransitionUtils.setFragmentTransition(findFragmentByTag, null);

                    }
                }
            }

            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, this.fragment, "EVERNOTE_MAIN_FRAGMENT");
            // An unnamed entry is added, so each swap adds one back stack entry.
            transaction.addToBackStack("");

            // commitAllowingStateLoss lets the swap run even after state is saved, though the
            // change can be lost on restore; executePendingTransactions then applies it
            // synchronously.
            transaction.commitAllowingStateLoss();
            this.activity.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
