/*
 * A base dialog fragment hosted by a BetterFragmentActivity. For a given id, it either shows a
 * dialog of its own, when a subclass overrides buildDialog, or passes the request to the host
 * activity. It tracks its own dialog and a destroyed flag across the lifecycle so that
 * isAttachedToActivity can report when the host is still usable. Button clicks go to the parent
 * fragment first and to the activity second.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.os.Bundle;

public abstract class EvernoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> implements DialogInterface.OnClickListener {
    static protected final logging.Logger2 LOG = new logging.Logger2("EvernoteFragment", null); 
    /**
     * Set to true in onDestroy and back to false in onActivityCreated; isAttachedToActivity reads
     * it.
     */
    public boolean destroyed = false;
    
    public interface OnDialogClickListener {
        public void onDialogClick(final DialogInterface dialog, final int which, EvernoteDialogFragment source);
    }
    
    /** The dialog this fragment built and showed itself, if any. */
    private android.app.Dialog ownDialog;

    /**
     * Dismisses this fragment's own dialog and also asks the host activity to remove its dialogs.
     */
    public void betterRemoveAllDialogs() {
        if (ownDialog != null) {
            ownDialog.dismiss();
            ownDialog = null;
        }
        activity.betterRemoveAllDialogs();
    }

    /** Shows this fragment's own dialog for the id where buildDialog gives one, else the host's. */
    public void betterShowDialog(final int dialogID) {
        android.app.Dialog dialog = buildDialog(dialogID);
        if (dialog == null) {
            activity.betterShowDialog(dialogID);
            return;
        }
        // Only one own dialog is kept at a time; the previous one is dismissed before the new one
        // replaces it.
        if (ownDialog != null) {
            ownDialog.dismiss();
        }
        ownDialog = dialog;
        dialog.show();
    }

    /** The dialog for an id that this fragment shows itself; null leaves the id to the host activity. */
    public android.app.Dialog buildDialog(int dialogId) {
        return null;
    }
    
    public boolean isAttachedToActivity() {
        // Returns true only when the fragment is not being removed, has an activity, is not
        // destroyed and the activity field is non-null.
        return !isRemoving() && 
                getActivity() != null &&
                !destroyed &&
                activity != null ? true : false;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        destroyed = false;
    }
    
    @Override
    public void onDestroy() {
        destroyed = true;
        // The own dialog is dismissed here so that it does not stay on screen after the fragment
        // is gone.
        if (ownDialog != null) {
            ownDialog.dismiss();
            ownDialog = null;
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Checks the same targets in the same order as dispatchClick, so a true result means
     * dispatchClick will deliver the click instead of logging an error.
     */
    protected boolean hasClickListener() {
        return (getParentFragment() instanceof OnDialogClickListener ||
                activity instanceof OnDialogClickListener);
    }
    
    // Forwards the click to the parent fragment, else to the activity, whichever implements the listener.
    protected void dispatchClick(DialogInterface dialog, int which) {
        if(getParentFragment() instanceof OnDialogClickListener) {
            ((OnDialogClickListener)getParentFragment()).onDialogClick(dialog, which, this);
        } else if(activity instanceof OnDialogClickListener) {
            ((OnDialogClickListener)activity).onDialogClick(dialog, which, this);
        } else {
            LOG.error("Parent activity or fragment don't implement EvernoteDialogFragment.OnClickListener.", null);
        }
    }
    
    public String getDialogName() {
        return null;
    }
}
