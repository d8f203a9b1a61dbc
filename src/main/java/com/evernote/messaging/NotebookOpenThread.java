package com.evernote.messaging;

import notes.NoteLinks;

/**
 * Opens a notebook attached to a chat message off the UI thread. Its guid is released from the
 * opener's in-flight set when done, so a failed open does not block a later try.
 */
class NotebookOpenThread extends Thread {
    private final MessageThreadAdapter.NoteOpener opener;
    private final NoteLinks.NoteLinkInfo info;
    private final long messageThreadId;

    NotebookOpenThread(MessageThreadAdapter.NoteOpener opener, NoteLinks.NoteLinkInfo info, long messageThreadId) {
        this.opener = opener;
        this.info = info;
        this.messageThreadId = messageThreadId;
    }

    @Override
    public void run() {
        try {
            boolean success = opener.getAccount().getMessageUtil().viewNotebook(
                    opener.getFragment().getActivity(), opener.getHandler(), info, messageThreadId);
            if (!success) {
                MessageUtil.LOGGER.error("Couldn't view notebook", null);
            }
        } finally {
            opener.getOpeningGuids().remove(info.noteGuid);
        }
    }
}
