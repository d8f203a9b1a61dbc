/*
 * Loads the tag edit dialog's data and passes the results to the views through the fragment's
 * handler. For a linked notebook, it first reads the share name, permissions and business id, and
 * posts an underlined label for the list toggle. It then queries all tags and builds the list
 * adapter and a name suggestion adapter, posting both only if the fragment is still attached.
 */
package com.evernote.ui;

import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.NameSuggestionAdapter;
import com.obnevio.oldEverTask.R;

/**
 * Loads all the tags and initializes the adapter for autocompletion.
 */
class TagEditLoadTask implements Runnable {

	final TagEditDialogFragment fragment;
	
	TagEditLoadTask(TagEditDialogFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		// Stays false without a linked notebook; the flag picks the label and is passed to the tag
		// query and the suggestion adapter.
		boolean isBusiness = false;
		if (fragment.linkedNotebookGuid!=null) {
			Cursor cursor = null;    
	    	try {
	    		//get the share name
    			cursor = fragment.getAccount().getDataProvider().query(ProviderUris.LinkedNotebookUris.linkedNotebooksUri, new String[] { "share_name", "permissions", "business_id" }, 
    																		"guid = ?", new String[] { fragment.linkedNotebookGuid }, null);
    			if (cursor!=null) {
    				if (cursor.moveToFirst()) {
    					// pendingTag holds the share name here, which the posted label later
    					// shows.
    					fragment.pendingTag = cursor.getString(0);
    					fragment.tagRestrictions = com.evernote.client.PrivilegeConverter.fromFlags(cursor.getInt(1));
    					int businessId = cursor.getInt(2);
    					// Business requires a positive id that the account recognizes as its
    					// business; a missing activity counts as not business.
    					isBusiness = (fragment.activity != null && fragment.activity.getAccount().info().isUserBusinessId(businessId) && businessId > 0);
    				}
    			}
	    	} catch (Exception e) {
	    		TagEditDialogFragment.LOG.error("Failed to get linked notebook name and permissions.", e);
	    		// If the linked notebook can't be read, no tags are loaded at all.
	    		return;
	    	} finally {
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    	}
	    	// Copied to a final local so that the posted runnable can capture it.
	    	final boolean finalIsBusiness = isBusiness;
	    	fragment.handler.post(new Runnable() {
	    		private void setLabel(String text) {
	    			try {
	    				SpannableString content = new SpannableString(text);
	    				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
	    				fragment.toggleListView.setText(content);
	    			} catch (Exception e) { // safety net
	    				// If building the span fails, the plain text is shown without an
	    				// underline.
	    				fragment.toggleListView.setText(text);
	    			}
	    		}
				@Override
				public void run() {
					if (fragment.isAttachedToActivity() && fragment.toggleListView!=null) {
						if (finalIsBusiness) {
							setLabel(fragment.activity.getString(R.string.select_business_tags));
						} else {
			    			setLabel(fragment.activity.getString(R.string.select_tags_in_notebook, 
			    											  fragment.pendingTag));
						}
					}
				}
	    	});
		}
		
		//query the list of all tags
		try {
			fragment.existingTags = fragment.buildTagQuery(isBusiness);
		} catch (Exception e) {
			TagEditDialogFragment.LOG.error("Query of all tags failed.", e);
			return;
		}
		// Without an activity the adapters can't be built, so the loaded tags stay unused.
		if (fragment.activity == null) {
			return;
		}
		fragment.tagAdapter = new TagEditListAdapter(fragment.activity, fragment.existingTags, fragment.typeToken);
		final NameSuggestionAdapter suggestionAdapter = new NameSuggestionAdapter(fragment.activity, 
																					  fragment.activity.getAccount(),
																					  fragment.linkedNotebookGuid,
																					  isBusiness);
		fragment.handler.post(new Runnable() {
			@Override
			public void run() {
				if (fragment.isAttachedToActivity()) {
					fragment.tagField.setAdapter(suggestionAdapter);
					fragment.tagList.setAdapter(fragment.tagAdapter);
				}
			}
		});
	}
}
