/*
 * Thread that calls setChanged(false, true) on the save task's composer off the calling thread.
 */
package com.evernote.note.composer.richtext;

class DeferredSaveThread extends Thread {

    final RichTextComposerCe.SaveTask task;

    DeferredSaveThread(RichTextComposerCe.SaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.composer.setChanged(false, true);
    }
}
