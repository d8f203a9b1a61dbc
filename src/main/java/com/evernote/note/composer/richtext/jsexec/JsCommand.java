/*
 * Base for a script command that a web view executor runs: each command holds a fixed priority and
 * supplies the JavaScript text to evaluate.
 */
package com.evernote.note.composer.richtext.jsexec;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class JsCommand {
    protected static final AtomicInteger counter = new AtomicInteger();

    private final int priority;

    protected JsCommand(final int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @NonNull
    abstract String getScript();
}
