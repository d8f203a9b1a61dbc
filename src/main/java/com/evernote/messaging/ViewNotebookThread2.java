/*
 * Background thread that asks the account's message util to open a notebook link for the
 * fragment's thread, and logs a false return. In a finally block it removes request.noteGuid from
 * the fragment's adapterNames set, even if viewNotebook throws.
 */
package com.evernote.messaging;

import notes.NoteLinks;

class ViewNotebookThread2 extends Thread {

  ViewNotebookThread2(MessageThreadInfoFragment fragment, NoteLinks.NoteLinkInfo request) {
    this.fragment = fragment;
    this.request = request;
  }

  final MessageThreadInfoFragment fragment;
  final NoteLinks.NoteLinkInfo request;

  @Override
  public void run() {
    try {
      boolean ok = fragment.getAccount().getMessageUtil().viewNotebook(
          fragment.hostActivity, fragment.mHandler, request, fragment.threadId);
      if (! ok) {
        MessageThreadInfoFragment.log.error("Couldn't view notebook", null);
      }
    } finally {
      fragment.adapterNames.remove(request.noteGuid);
    }
  }
}
