/*
 * Checks in the background whether a long-pressed message attachment may be shared and, if so,
 * shows a popup menu anchored on the pressed view. doInBackground builds a composer intent for a
 * shareable note or notebook and stores it, or null, in the fragment's pendingIntent.
 * onPostExecute then runs on the main thread and shows the menu only when that holder is non-null.
 * Clicks on the menu go to the fragment's attachmentMenuListener.
 */
package com.evernote.messaging;

import android.os.AsyncTask;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.obnevio.oldEverTask.R;

import app.account.NoteRestrictions;
import app.message.AttachmentType;
import app.message.Attachment2;

class MessageThreadChatFragment$38 extends AsyncTask<Void, Void, Void> {
    final MessageThreadChatFragment fragment;
    final Attachment2 entry;
    final View anchorView;

    MessageThreadChatFragment$38(MessageThreadChatFragment fragment, Attachment2 entry, View anchorView) {
        this.fragment = fragment;
        this.entry = entry;
        this.anchorView = anchorView;
    }

    protected Void doInBackground(final Void... params) {
        try {
            // Notes are checked against their restrictions and notebooks through the notebook
            // helper; any other type, or a failed check, falls to the else branch.
            if (entry.getType() == AttachmentType.NOTE && canShareNote(entry.getGuid())) {
                fragment.pendingIntent.set(new MessageComposerIntent.Builder(fragment.mActivity)
                    .setAttachmentType(AttachmentType.NOTE.getValue())
                    .setAttachmentGuid(entry.getGuid())
                    .setIsLinked(fragment.isLinked)
                    .setIsBusiness(fragment.isBusiness)
                    .setAttachmentTitle(entry.getTitle())
                    .build());
            } else if (entry.getType() == AttachmentType.NOTEBOOK && fragment.getAccount().getNotebookHelper().canShareNotebook(entry.getGuid())) {
                // Notebook intents carry the guid through setNotebookGuid rather than
                // setAttachmentGuid.
                fragment.pendingIntent.set(new MessageComposerIntent.Builder(fragment.mActivity)
                    .setAttachmentType(AttachmentType.NOTEBOOK.getValue())
                    .setNotebookGuid(entry.getGuid())
                    .setIsLinked(fragment.isLinked)
                    .setIsBusiness(fragment.isBusiness)
                    .setAttachmentTitle(entry.getTitle())
                    .build());
            } else {
                // Clearing is needed so that a value left from an earlier long press cannot open
                // the popup for this attachment.
                fragment.pendingIntent.set(null);
            }

        } catch (Exception e) {
            // On an exception pendingIntent is cleared, so onPostExecute shows no popup.
            fragment.pendingIntent.set(null);
            MessageThreadChatFragment.LOGGER.error("Error in checking sharing status", e);
        }
        return null;
    }

    /** A note can be shared unless its restrictions forbid it; null restrictions forbid nothing. */
    private boolean canShareNote(String guid) throws Exception {
        NoteRestrictions restrictions = fragment.getAccount().getNoteHelper().getNoteRestrictions(guid, fragment.isLinked);
        return restrictions == null || !restrictions.isNoShare();
    }

    protected void onPostExecute(final Void param) {
        // The parent fragment may have exited while the background check ran, in which case no
        // popup is built.
        if (fragment.isParentFragmentExited()) {
            return;
        }
        if (fragment.pendingIntent.get() == null) {

            return;
        }
        PopupMenu mMessageLongClickPopupMenu = new PopupMenu(fragment.hostActivity, anchorView);
        MenuInflater inflater = mMessageLongClickPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.cm_message_attachment, mMessageLongClickPopupMenu.getMenu());

        // The first menu item is retitled to match whether the attachment is a note or a notebook.
        final MenuItem sharingItem = mMessageLongClickPopupMenu.getMenu().getItem(0);
        sharingItem.setTitle(entry.getType() == AttachmentType.NOTE ? R.string.message_attachment_note_permissions : R.string.message_attachment_notebook_permissions);
        mMessageLongClickPopupMenu.setOnMenuItemClickListener(fragment.attachmentMenuListener);
        mMessageLongClickPopupMenu.show();
    }
}
