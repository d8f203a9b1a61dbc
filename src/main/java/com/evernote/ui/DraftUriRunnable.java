/*
 * Finishes a draft resource: if the fragment is still attached, it hides the progress dialog,
 * gives the draft its note resource URI and hands it to the fragment.
 */
package com.evernote.ui;

import android.net.Uri;

import com.evernote.publicinterface.ProviderUris;

/**
 * Resolves the draft URI.
 *
 */
class DraftUriRunnable implements Runnable {

	final NewNoteFragment.DraftResourceCallback state;
	
	DraftUriRunnable(NewNoteFragment.DraftResourceCallback state) {
		this.state = state;
	}
	
	@Override
	public void run() {
		//make sure the fragment is still attached
		boolean process = state.fragment.isAttachedToActivity();
		
		// When the fragment is detached, the draft gets no URI and nothing is reported.
		if(process) {
			state.fragment.hideProgressDialog();
			Uri resourceUri =  ProviderUris.ResourceUriFactory.buildNoteResourceUri(state.fragment.getAccount().info().getUserId(), state.fragment.isLinked, state.fragment.getNoteGuid(), state.draft.guid);
			state.draft.setUri(resourceUri);
			state.fragment.onResourceReady(state.draft, state.target);
		}
	}
}
