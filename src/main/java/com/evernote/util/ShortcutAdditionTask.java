/*
 * Adds one shortcut row through the account's content provider on a background thread and reports
 * the outcome on the main thread. Both constructors capture the shortcut's type, identifier and
 * linked notebook guid. The intent-based constructor also enforces the 250-shortcut cap and tracks
 * the click. doBackgroundWork resolves linked ids, inserts the row and then pushes the other rows
 * back. It records the result in alreadyExists and succeeded. onPostExecute reads those two flags
 * to choose a toast and then notifies the callback, so the flags mean something only after
 * doBackgroundWork has run.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker2;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderUris;
import com.obnevio.oldEverTask.R;

import java.util.Map;

public final class ShortcutAdditionTask extends AsyncTask<Void, Void, Void> {
    protected static final logging.Logger2 LOG = logging.Logger2.of(ShortcutAdditionTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context context;
    private Account account;

    @Nullable
    private ItemType shortcutType;
    private String linkedNotebookGuid;
    private String identifier;
    private boolean isLinked;

    private boolean alreadyExists;
    private boolean succeeded;

    /**
     * May be null; both places that use it check for null first.
     */
    private ShortcutUtil.ShortcutListener callback;

    /**
     * Takes the values as given. Unlike the intent constructor, it applies no shortcut cap, no
     * type-specific rewriting and no tracking.
     */
    public ShortcutAdditionTask(Context context, Account account, @NonNull ItemType type, String identifier, String linkedNotebookGuid, boolean isLinked, ShortcutUtil.ShortcutListener callback) {
        this.context = context;
        this.shortcutType = type;
        this.identifier = identifier;
        this.account = account;
        this.callback = callback;
        this.isLinked = isLinked;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    public ShortcutAdditionTask(Context context, Account account, Intent intent, ShortcutUtil.ShortcutListener callback) {
        this.context = context;
        this.account = account;
        this.callback = callback;

        // Used only for its size, which decides the cap below.
        Map<String, Boolean> shortcutCache = account.getThumbnailHelper().getShortcuts();

        shortcutType = ItemType.Companion.findByValue(intent.getStringExtra("TYPE"));
        identifier = intent.getStringExtra("guid");
        linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");

        boolean isLinkedFlag = intent.getBooleanExtra("is_linked_flag", false);
        // A shortcut counts as linked when a linked notebook guid is present or the flag is set;
        // for example, a null guid with the flag true still gives true.
        isLinked = !TextUtils.isEmpty(linkedNotebookGuid) || isLinkedFlag;

        // STACK shortcuts are identified by the stack name instead of the guid extra, and NOTEBOOK
        // shortcuts drop the linked notebook guid. Other types keep both extras as read.
        if (shortcutType != null) {
            switch (shortcutType) {
                case STACK:
                    identifier = intent.getStringExtra("stack_name");
                    break;
                case NOTEBOOK:
                    linkedNotebookGuid = null;
                    break;
            }
        }

        LOG.info("attempting to add shortcut...", null);

        // At 250 or more cached shortcuts the user is told there are too many and the callback
        // fires. The task object is still built, but its context is cleared, so executing it
        // stores nothing.
        if (shortcutCache.size() >= 250) {
            Tracker2.trackValueEvent("internal_android_click", "ShortcutsFragment", "tooManyShortcuts", 0);
            this.context = null;

            ToastUtils.showResourceAtGravity(R.string.shortcuts_too_many_title,
                    Toast.LENGTH_LONG, 0);

            if (callback != null)
                callback.onShortcutsChanged();

            return;
        }
        LOG.info("current shortcuts: " + shortcutCache.size(), null);

        // The event name appends the type's string form, so a type that was not found gives
        // "addShortcutnull".
        Tracker2.trackValueEvent("internal_android_click", "ShortcutsFragment", "addShortcut" + (shortcutType), 0);
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Does nothing when context is null, which is the capped case. succeeded and alreadyExists
     * then stay false, and onPostExecute only fires the callback. shouldRefreshShortcuts decides
     * whether the cached shortcut list is refreshed after a new insert; doInBackground passes
     * true.
     */
    public Void doBackgroundWork(boolean shouldRefreshShortcuts) {
        if (context != null) {
            // For linked shortcuts the stored ids are resolved first. A NOTEBOOK identifier, or a
            // non-empty NOTE linked guid, is replaced by getLinkedNotebookGuid of itself. A TAG
            // takes its notebook's guid, unless the user is a business user whose business id
            // equals the tag's syncMode; in that case the linked guid is cleared.
            if (isLinked) {
                if (shortcutType != null) {
                    switch (shortcutType) {
                        case NOTEBOOK:
                            String guid;
                            guid = account.notebooks().getLinkedNotebookGuid(identifier);
                            identifier = guid;
                            break;
                        case NOTE:
                            if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                                guid = account.notebooks().getLinkedNotebookGuid(linkedNotebookGuid);
                                linkedNotebookGuid = guid;
                            }
                            break;
                        case TAG:
                            TagUtil.NotebookInfo info = account.getNoteProvider().getLinkedNotebookInfo(identifier);

                            if (account.info().isBusinessUser() && account.info().getBusinessId() == info.syncMode) {
                                linkedNotebookGuid = null;
                            } else {
                                linkedNotebookGuid = info.notebookGuid;
                            }
                    }
                }
            }

            ContentValues values = new ContentValues();
            // Every new row starts at order 1. The other rows are pushed back only after the
            // insert returns a URI, so a rejected insert leaves existing orders untouched.
            values.put("shortcut_order", 1);

            if (shortcutType != null) {
                values.put("shortcut_type", shortcutType.getValue());
            }

            // With no identifier, the type's own value is stored as the identifier. The increment
            // update below reads it back from values so that it excludes the same row.
            if (identifier != null) {
                values.put("identifier", identifier);
            } else if (shortcutType != null) {
                values.put("identifier", shortcutType.getValue());
            }

            // Business users never get a linked_notebook_guid column in the row, even when one was
            // resolved above.
            if (linkedNotebookGuid != null && !account.info().isBusinessUser()) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }

            try {
                Uri insertResult = account.provider().insert(ProviderUris.ShortcutUris.shortcutsUri, values);

                // A null URI from insert is taken to mean the shortcut already exists; the only
                // change is that alreadyExists is set.
                if (insertResult != null) {
                    //The newly added shortcut should always be at the top. So other shortcuts with the order number of 1 has to automatically update.
                    if (shortcutType != null)
                        account.provider().update(ProviderUris.ShortcutUris.shortcutsIncrementUri, null, "not (identifier= ? AND shortcut_type= ?)", new String[]{values.getAsString("identifier"), shortcutType.getValue()});

                    account.info().setShortcutsLastUpdated(System.currentTimeMillis());
                    account.info().setShortcutsLastUpdated(System.currentTimeMillis());
                    account.info().setAddedShortcut();

                    if (shouldRefreshShortcuts)
                        account.getThumbnailHelper().refresh(true);
                } else {
                    alreadyExists = true;
                }
                // Set for both a new and an existing shortcut; only an exception from the provider
                // calls makes it false.
                succeeded = true;
            } catch (Exception e) {
                LOG.error("error adding shortcut", e);
                succeeded = false;
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... args) {
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void arg) {
        // The "added" toast and the update broadcast only follow a successful insert.
        if (alreadyExists)
            ToastUtils.showResourceAtGravity(R.string.shortcut_already_exists,
                    Toast.LENGTH_LONG, 0);
        else if (succeeded) {
            // alreadyExists is checked first. An existing shortcut therefore gets its own toast
            // and no update broadcast, even though succeeded is also true.
            ShortcutUtil.sendShortcutsUpdated(context, "Shortcuts addition task");

            ToastUtils.showResourceAtGravity(R.string.shortcut_added,
                    Toast.LENGTH_LONG, 0);
        }
        // The callback fires whatever the outcome, including a failed insert or a skipped one.
        if (callback != null)
            callback.onShortcutsChanged();
    }
}
