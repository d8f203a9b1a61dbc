/*
 * Reports a failed channel-list download to the checker's result listener, if one is set;
 * otherwise the error is dropped.
 */
package com.evernote.util;

import io.reactivex.functions.Consumer;

class UpdateFailureConsumer implements Consumer<Throwable> {

    final UpdateChecker checker;

    UpdateFailureConsumer(UpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void accept(Throwable throwable) {
        if (this.checker.resultListener != null) {
            this.checker.resultListener.onError();
        }
    }

}
