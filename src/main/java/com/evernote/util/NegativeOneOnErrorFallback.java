/*
 * Error-fallback function that replaces any input with -1.
 */
package com.evernote.util;

/**
 * The UpdateChecker argument is not kept.
 */
class NegativeOneOnErrorFallback implements io.reactivex.functions.Function {
    NegativeOneOnErrorFallback(UpdateChecker dc) {
    }

    @Override
    public Object apply(Object t) throws Exception {
        return -1;
    }
}
