package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import android.os.Bundle;

import com.evernote.util.TabletDetector;

/**
 * A {@link BetterActivity} (its dialogs, toolbar and account) that hosts {@link BetterFragment}s: the message of
 * its next dialog, whether it runs on a tablet, its name for analytics and whether the PIN lock guards it.
 */
public class BetterFragmentActivity extends BetterActivity {

    /** The message the next error dialog shows. */
    public String msDialogMessage;

    /** The dialog id that {@link #mShouldShowDialog} asks to show once the screen can, or null. */
    public Integer mCurrentDialog;

    /** Set when {@link #mCurrentDialog} could not be shown yet (the screen was not resumed). */
    public boolean mShouldShowDialog;

    public boolean mIsTablet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsTablet = TabletDetector.isTablet();
        super.onCreate(savedInstanceState);
    }

    /**
     * The screen's name in analytics events.
     */
    public String getGAName() {
        return getClass().getSimpleName();
    }

    /**
     * True when the PIN lock guards this screen; screens that are about the lock itself, or shown before login,
     * are not guarded.
     */
    public boolean isPinLockable() {
        return false;
    }

    public void refreshToolbar() {
        refreshActionBar();
    }

    /**
     * A fragment's dialog {@code which} that takes no object: an object id other than none (-424242) is ignored, and logged.
     */
    public static void checkNonDefaultArg(int which, int objectId, BetterFragment<?> fragment) {
        if (objectId != -424242) {
            LOGGER.warn("buildDialog " + which + " of " + fragment + " ignores object id " + objectId, null);
        }
    }

    /** The object id each dialog was last shown with, by dialog id. */
    private final android.util.SparseIntArray dialogObjectIds = new android.util.SparseIntArray();

    /**
     * Shows the dialog {@code dialogId}; the object id only matters to the fragment that builds it.
     */
    public void betterShowDialog(int dialogId, int objId) {
        dialogObjectIds.put(dialogId, objId);
        betterShowDialog(dialogId);
    }

    /** The fragment that last asked for each dialog, by dialog id. */
    private final android.util.SparseArray<BetterFragment<?>> dialogFragments = new android.util.SparseArray<>();

    /** Shows the dialog {@code dialogId} that the fragment asks for; that fragment builds it. */
    public void betterShowDialog(BetterFragment<?> fragment, int dialogId, int objId) {
        dialogFragments.put(dialogId, fragment);
        betterShowDialog(dialogId, objId);
    }

    /** The fragment that last asked for the dialog, or null. */
    @Nullable
    protected BetterFragment<?> getDialogFragment(int dialogId) {
        return dialogFragments.get(dialogId);
    }

    /** The object id the dialog was last shown with; -424242 (none) when it was shown without one. */
    protected int getDialogObjectId(int dialogId) {
        return dialogObjectIds.get(dialogId, -424242);
    }

    /**
     * Removes the dialog that a fragment showed under its dialog id.
     */
    public void betterRemoveAllDialogs(int dialogId) {
        betterRemoveDialog(dialogId);
    }

    public boolean betterHasDialogsShowing() {
        for (Dialog dialog : mDialogsShowing.values()) {
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public Dialog getDialogById(int dialogId) {
        return mDialogsShowing.get(dialogId);
    }

    /**
     * An error dialog whose button closes it and then runs {@code okHandler}, if any.
     */
    public Dialog buildErrorDialog(String title, String message, String okText, final Runnable okHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (okHandler != null) {
                            okHandler.run();
                        }
                    }
                })
                .create();
    }
}
