package com.evernote.task.helper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer of the task store's streams that reacts to what it overrides: a value, the end, or
 * an error (logged by default).
 */
public abstract class TaskObserver implements Observer<Object> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object value) {
    }

    @Override
    public void onError(Throwable e) {
        logging.Logger2.forClass(TaskObserver.class).error("task store error", e);
    }

    @Override
    public void onComplete() {
    }
}
