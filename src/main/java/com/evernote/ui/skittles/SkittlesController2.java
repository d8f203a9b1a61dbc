/*
 * Chooses which of a locked and an unlocked fragment hosts the skittles and attaches them in that
 * fragment's container, remembering the chosen fragment for getFragment. show returns whether
 * anything was attached and clears the remembered fragment when nothing was. attachFragment needs
 * a non-null activity, container and fragment; it calls the inherited attach, hides the
 * create-note view's background animation when that view exists, stores the fragment and then
 * notifies it.
 */
package com.evernote.ui.skittles;

import android.app.Activity;
import android.view.ViewGroup;

import com.evernote.ui.EvernoteFragment;

public class SkittlesController2 extends SkittlesController {

    private EvernoteFragment fragment;

    public EvernoteFragment getFragment() {
        return fragment;
    }

	
	public boolean show(final Activity activity, boolean createNoteMode, EvernoteFragment lockedFragment, EvernoteFragment unlockedFragment, ViewGroup lockedContainer, ViewGroup unlockedContainer) {
		
		boolean wasShown = false;
		
		if (createNoteMode) {   	
			
		    if (lockedFragment != null && unlockedFragment != null) {

                // The tags-list flag decides the target: only locked gives the locked container;
                // only unlocked, or both, gives the unlocked one; neither attaches nothing.
                final boolean lockedFragmentNeedsSkittles = lockedFragment.isTagsList() && !unlockedFragment.isTagsList();
                final boolean unlockedFragmentNeedsSkittles =  !lockedFragment.isTagsList() && unlockedFragment.isTagsList();
                final boolean bothFragmentsNeedSkittles = lockedFragment.isTagsList() && unlockedFragment.isTagsList();

                if (lockedFragmentNeedsSkittles) {
                    wasShown = attachFragment(activity, lockedContainer, lockedFragment);
                } else if (unlockedFragmentNeedsSkittles || bothFragmentsNeedSkittles) {
                    wasShown = attachFragment(activity, unlockedContainer, unlockedFragment);
                }
			}
		
		} else {
            // Outside create-note mode the locked fragment is never considered.
            if (unlockedFragment != null && unlockedFragment.isTagsList()) {
                wasShown = attachFragment(activity, unlockedContainer, unlockedFragment);
			}
		}

        // Clearing here keeps getFragment from reporting a fragment left over from an earlier
        // successful show.
        if (!wasShown) {
            fragment = null;
        }

		return wasShown;
    }

    protected boolean attachFragment(final Activity activity, final ViewGroup container, final EvernoteFragment fragment) {
        if (activity != null && container != null && fragment != null) {
            attach(activity, container);
            if (getCreateNoteView() != null) {
                getCreateNoteView().setBackgroundAnimationHidden(true);
            }
            // Stored before onSkittleShown, so a fragment that calls getFragment during that
            // callback already sees itself.
            this.fragment = fragment;
            fragment.onSkittleShown(this);
            return true;
        } else {
            return false;
        }
    }
}
