/*
 * Builds the picker's result for the note at a list position and returns it to the calling
 * activity. The result carries the note guid and, for linked lists, the linked notebook guid. When
 * the note has resources, it also carries a readable image URI for the first one. Setting the
 * result and finishing are posted to the fragment's handler, and skipped if the fragment is no
 * longer attached.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

class PickerResultRunnable implements Runnable {
    final NoteListPickerFragment fragment;
    final int position;

    PickerResultRunnable(NoteListPickerFragment f, int p) {
        fragment = f;
        position = p;
    }

    @Override
    public void run() {
        final Intent intent = new Intent();

        // Non-linked lists still put the key, with a null value.
        intent.putExtra("LINKED_NOTEBOOK_GUID", fragment.isLinked() ? fragment.getAdapter().getNotebookGuid(position) : null);

        final String noteGuid = fragment.getAdapter().getGuid(position);
        intent.putExtra("note_guid", noteGuid);
        Uri resUri = null;

        // pass out the uri of the note's first resource, if there is one
        final ArrayList<Uri> uriList = fragment.getAdapter().getResourceUris(position, null);
        if (uriList != null && uriList.size() > 0) {
            // Appends a data path segment, so a resource URI ending in /7 becomes one ending in
            // /7/data.
            resUri = Uri.withAppendedPath(uriList.get(0), "data");
            intent.setDataAndType(resUri, "image/*");
            // Lets the receiving activity read that URI without its own permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        NoteListPickerFragment.LOGGER.debug("picker giving guid: " + noteGuid + ", resource uri: " + resUri, null);
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAttachedToActivity()) {
                    return;
                }
                fragment.mActivity.setResult(Activity.RESULT_OK, intent);
                fragment.mActivity.finish();
            }
        });
    }
}
