/*
 * Observable source that gathers the note's attachments from the fragment and emits one boolean.
 * It emits true as soon as any attachment has a type of 0, 2, 3 or 5 through 12, and false
 * otherwise, including when there are no attachments.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentAdapter;

import java.util.ArrayList;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class EditableAttachmentsSubscriber implements ObservableOnSubscribe<Boolean> {
	final SingleNoteFragment fragment;	

	
	EditableAttachmentsSubscriber(SingleNoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
		ArrayList<Attachment> attachments = new ArrayList<Attachment>();
		ArrayList<AttachmentAdapter.ResourceItem> resourceItems = new ArrayList<AttachmentAdapter.ResourceItem>();
		fragment.collectAttachments(attachments, resourceItems);

		boolean foundEditable = false;
		for (int i = 0; i < attachments.size(); ++i) {
			int type = attachments.get(i).type;
			if (type == 0 || type == 2 || type == 3) {
				foundEditable = true;
				break;
			}
			// Types outside both checks, such as 1, 4 or 13, leave unknown true and the loop goes
			// on. For types 1, 4, 7 the scan stops at 7 and emits true.
			boolean unknown = true;
			switch (type) {
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					unknown = false;
					break;
			}
			if (!unknown) {
				foundEditable = true;
				break;
			}
		}
		emitter.onNext(foundEditable);
	}
}
