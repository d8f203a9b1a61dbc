/*
 * Runs as an AsyncTask: doInBackground calls doBackgroundWork(true), which records the outcome in
 * succeeded, and onPostExecute reads that flag on the main thread to broadcast the change and tell
 * the listener. doBackgroundWork can also be called directly, with
 * backgroundWorkCompletedSuccessfully reporting the result afterwards. The identifier and
 * linkedNotebookGuid fields are overwritten while the work runs.
 */
package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ShortcutUtil;

/**
 * Removes one shortcut through the account's provider off the main thread, the counterpart of
 * ShortcutAdditionTask: the shortcuts below the removed one move up by one, and the optional
 * listener hears when the work is done.
 */
public final class ShortcutDeletionTask extends AsyncTask<Void, Void, Void> {
    protected static final logging.Logger2 LOG = logging.Logger2.of(ShortcutDeletionTask.class);

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final Account account;
    private final ItemType shortcutType;
    private String identifier;
    private String linkedNotebookGuid;
    private final boolean isLinked;
    @Nullable
    private final ShortcutUtil.ShortcutListener callback;

    /**
     * Written only by doBackgroundWork and read after it, both by onPostExecute and
     * backgroundWorkCompletedSuccessfully.
     */
    private boolean succeeded;

    public ShortcutDeletionTask(Context context, Account account, @NonNull ItemType type, String identifier, String linkedNotebookGuid, boolean isLinked, @Nullable ShortcutUtil.ShortcutListener callback) {
        this.context = context;
        this.account = account;
        this.shortcutType = type;
        this.identifier = identifier;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.isLinked = isLinked;
        this.callback = callback;
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Resolves linked identifiers the way the addition task stores them, deletes the row and
     * closes the gap in the order. With a null context nothing happens and succeeded stays false.
     */
    public Void doBackgroundWork(boolean shouldRefreshShortcuts) {
        if (context == null) {
            return null;
        }
        // Notebooks swap their identifier for the linked-notebook GUID; notes convert only a
        // non-empty linkedNotebookGuid; tags take the notebook GUID from the provider's info and
        // keep the old value when none is found.
        if (isLinked) {
            switch (shortcutType) {
                case NOTEBOOK:
                    identifier = account.notebooks().getLinkedNotebookGuid(identifier);
                    break;
                case NOTE:
                    if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                        linkedNotebookGuid = account.notebooks().getLinkedNotebookGuid(linkedNotebookGuid);
                    }
                    break;
                case TAG:
                    TagUtil.NotebookInfo info = account.getNoteProvider().getLinkedNotebookInfo(identifier);
                    if (info != null) {
                        linkedNotebookGuid = info.notebookGuid;
                    }
                    break;
                default:
                    break;
            }
        }
        // With a null identifier both arguments become the type's value, so the match is on an
        // identifier column that holds that value, e.g. args {T, T} for type value T.
        String key = identifier != null ? identifier : shortcutType.getValue();
        String where = "identifier= ? AND shortcut_type= ?";
        String[] args = new String[]{key, shortcutType.getValue()};
        try {
            // The order must be read before the delete, since the row is gone afterwards; -1
            // stands for no row found and skips the shift below.
            int order = -1;
            Cursor cursor = account.provider().query(ProviderUris.ShortcutUris.shortcutsUri,
                    new String[]{"shortcut_order"}, where, args, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    order = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            int deleted = account.provider().delete(ProviderUris.ShortcutUris.shortcutsUri, where, args);
            if (deleted > 0) {
                // Closes the gap: deleting order 2 from orders 0 to 4 leaves rows 3 and 4 at 2 and
                // 3, because only orders greater than 2 are decremented.
                if (order >= 0) {
                    account.provider().update(ProviderUris.ShortcutUris.shortcutsDecrementUri, null,
                            "shortcut_order > ?", new String[]{String.valueOf(order)});
                }
                account.info().setShortcutsLastUpdated(System.currentTimeMillis());
                account.info().setShortcutsLastUpdated(System.currentTimeMillis());
                if (shouldRefreshShortcuts) {
                    account.getThumbnailHelper().refresh(true);
                }
            }
            // A delete that matched no row still counts as success, though the timestamp and
            // refresh are skipped.
            succeeded = true;
        } catch (Exception e) {
            LOG.error("error removing shortcut", e);
            succeeded = false;
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void arg) {
        if (succeeded) {
            ShortcutUtil.sendShortcutsUpdated(context, "Shortcuts deletion task");
        }
        // The listener hears about the task whether it succeeded or failed.
        if (callback != null) {
            callback.onShortcutsChanged();
        }
    }
}
