/*
 * Stateless singleton that casts its argument to String and passes it to
 * DiagnosticsReporter.logIfVerbose under CeNoteFragment's logger. It returns an empty string.
 */
package com.evernote.ui.note;

import com.evernote.util.DiagnosticsReporter;

import kotlin.jvm.functions.Function1;

public final class LogStringFunction implements Function1 {
    public static final LogStringFunction INSTANCE = new LogStringFunction();

    @Override
    public final Object invoke(Object value) {
        String message = (String) value;
        DiagnosticsReporter.logIfVerbose(CeNoteFragment.LOG, message);
        return "";
    }

    private LogStringFunction() {
    }
}
