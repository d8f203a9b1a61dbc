/*
 * Wraps a notebook sharing session and one set of sharing changes as a Callable, so
 * sendInvitations can run on an executor and hand back its result or exception.
 */
package com.evernote.ui.helper;

import com.evernote.ui.notebook.NotebookShareSession;

import app.search.SharingChanges;

import java.util.concurrent.Callable;

class NotebookCallable implements Callable {

    final NotebookShareSession notebook;

    final SharingChanges request;

    NotebookCallable(NotebookShareSession notebook, SharingChanges request) {
        this.notebook = notebook;
        this.request = request;
    }

    @Override
    public Object call() throws Exception {
        return notebook.sendInvitations(request);
    }
}
