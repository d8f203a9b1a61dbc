/*
 * Background thread that asks the account's message util to open a note link in the context of the
 * fragment's thread. A false return is logged. Whatever happens, the finally block removes
 * request.noteGuid from the fragment's adapterNames set, even when viewNote throws.
 */
package com.evernote.messaging;

import notes.NoteLinks;

class ViewNoteThread extends Thread {

  ViewNoteThread(MessageThreadInfoFragment fragment, NoteLinks.NoteLinkInfo request) {
    this.fragment = fragment;
    this.request = request;
  }

  final MessageThreadInfoFragment fragment;
  final NoteLinks.NoteLinkInfo request;

  @Override
  public void run() {
    // The try/finally makes sure the in-progress entry is cleared on both success and exception.
    try {
      boolean ok = fragment.getAccount().getMessageUtil().viewNote(
          fragment.hostActivity, fragment.mHandler, request, fragment.threadId, false);
      if (! ok) {
        MessageThreadInfoFragment.log.error("Couldn't view notebook", null);
      }
    } finally {
      fragment.adapterNames.remove(request.noteGuid);
    }
  }
}
