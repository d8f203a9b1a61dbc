/*
 * RxJava error consumer that logs a failed OCR image add through NewNoteFragment's logger.
 */
package com.evernote.ui;

class OcrErrorHandler implements io.reactivex.functions.Consumer {
    OcrErrorHandler(NewNoteFragment fragment) { }

    @Override
    public void accept(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        NewNoteFragment.LOG.error("error adding ocr image", throwable);
    }
}
