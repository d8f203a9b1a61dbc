/*
 * Handles a tap on a participant's block icon by asking in a dialog whether to unblock that
 * contact. On confirm it clears the user's blocked state, starts the message sync service with the
 * action that sends blocked updates, and invalidates the adapter so the rows redraw.
 */
package com.evernote.messaging;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import com.evernote.client.MessageSyncService;
import com.obnevio.oldEverTask.R;

class BlockContactListener implements View.OnClickListener {
	final ChatParticipant item;

	BlockContactListener(final ThreadInfoAdapter adapter, final ChatParticipant item) {
		this.item = item;
		this.adapter = adapter;
	}

	final
	ThreadInfoAdapter adapter;

	@Override
	public void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
		// The confirm string is filled with the contact's name and then parsed as HTML, so any
		// markup in the string shows as styling in the title.
		builder.setTitle(Html.fromHtml(adapter.context.getString(R.string.unblock_contact_confirm, item.contact.getName())));
		builder.setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				// The local state is stored before the sync is started, and the adapter is
				// invalidated last, so that getView reads the new state through isContactPresent
				// when it sets the block icon's visibility.
				adapter.account.identities().updateBlockedState(item.userId, false);
				MessageSyncService.startServiceAction(adapter.account, "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION", null);
				adapter.notifyDataSetInvalidated();
				di.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
			}
		});
		builder.create().show();
	}
}
