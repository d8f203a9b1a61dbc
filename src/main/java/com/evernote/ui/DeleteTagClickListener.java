/*
 * Dialog button handler that deletes a tag in the background. It dismisses the dialog and, when
 * the network is unreachable, shows another dialog instead. Otherwise, while the fragment is
 * attached, it logs a tracking event and queues a delete-tag intent for the service.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;

class DeleteTagClickListener implements DialogInterface.OnClickListener {

    final EvernoteFragmentActivity activity;
    final EvernoteFragment fragment;
    final String tagGuid;

    DeleteTagClickListener(EvernoteFragmentActivity activity, EvernoteFragment fragment, String tagGuid) {
        this.activity = activity;
        this.fragment = fragment;
        this.tagGuid = tagGuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (NetworkUtils.isNetworkUnreachable(this.activity)) {
            this.fragment.betterShowDialog(2123);
            return;
        }
        EvernoteFragment fragment = this.fragment;
        // Only an attached fragment queues the delete; a null or detached fragment drops the
        // request without any message.
        if (fragment != null && fragment.isAttachedToActivity()) {
            Tracker2.trackEvent("tag-edited", "tag_menu", "tag_deleted");
            Intent intent = new Intent("com.obnevio.action.DELETE_TAG", null, activity, EvernoteService.class);
            // The activity's account goes into the intent so the service works on that account,
            // and the tag guid names the tag to delete.
            Global2.accountManager().putAccountInIntent(intent, this.activity.getAccount());
            intent.putExtra("tag_guid", this.tagGuid);
            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
        }
    }
}
