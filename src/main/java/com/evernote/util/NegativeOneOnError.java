/*
 * Error-fallback function that maps any input to -1.
 */
package com.evernote.util;

/**
 * The UpdateChecker argument is not kept.
 */
class NegativeOneOnError implements io.reactivex.functions.Function {
    NegativeOneOnError(UpdateChecker dc) {
    }

    @Override
    public Object apply(Object t) throws Exception {
        return -1;
    }
}
