/*
 * Changes a linked notebook's reminder subscription level in the provider, then updates the note
 * list. The database write runs on whatever thread runs this task. The follow-up is posted to the
 * fragment's UI handler and takes effect only if the fragment is still attached and still shows
 * the same linked notebook. An optional toast confirms subscribing or unsubscribing.
 */
package com.evernote.ui;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import app.sharing.model.NotificationLevel;

/**
 * Updates the reminder subscription setting of a linked notebook.
 */
class ReminderSubscriptionUpdater implements Runnable {

	final NoteListFragment fragment;
	final NotificationLevel value;
	final String guid;
	final boolean showToast;
	
	ReminderSubscriptionUpdater(NoteListFragment fragment, NotificationLevel value, String guid, boolean showToast) {
		this.fragment = fragment;
		this.value = value;
		this.guid = guid;
		this.showToast = showToast;
	} 
	
	@Override
	public void run() {
		ContentValues values = new ContentValues();
		values.put("are_subscription_settings_dirty", 1);
		values.put("subscription_settings", value.getValue());
		try {
			// The update touches only the row with this guid whose stored setting differs from the
			// second argument.
			fragment.getAccount().writer().update(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, values, 
												  "guid= ? AND subscription_settings != ?", 
												  new String[] { guid, "" + value });
			fragment.getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					// The fragment may have detached, or moved to another notebook, while the
					// write ran, so the UI is touched only for the same guid.
					if (fragment.isAttachedToActivity() && fragment.getLinkedNotebookGuid()!=null && fragment.getLinkedNotebookGuid().equals(guid)) {
                        fragment.setMFilterMode(value);
                        if (showToast) {
                            // NONE shows the unsubscribed message; any other level shows the
                            // subscribed one.
                            int msgId = (value == NotificationLevel.NONE)?
                                                            R.string.unsubscribed_to_reminders_in:
                                                            R.string.subscribed_to_reminders_in;
                            // The toast is skipped when the notebook name is empty or there is no
                            // activity to format the message.
                            if (!TextUtils.isEmpty(fragment.getNotebookName())) {
                                BetterFragmentActivity activity = fragment.mActivity;
                                if (activity != null) {
                                    ToastUtils.showText(String.format(((EvernoteFragmentActivity) activity).getString(msgId), fragment.getNotebookName()), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                        fragment.refreshToolbarMenu();
					}
				}
			});
		} catch (Exception e) {
			// A failed write is only logged and nothing is posted, so the list keeps its old
			// filter mode and menu.
			NoteListFragment.LOG.error("unable to update reminder subscription: ", e);
		}
	}
}
