/*
 * RxJava error consumer that logs each throwable's message at debug level behind a fixed prefix;
 * the constructor is private, so the one shared INSTANCE is used.
 */
package app.notebook2;

import io.reactivex.functions.Consumer;

import logging.Logger2;

public final class LogErrorConsumer implements Consumer<Throwable> {
    public static final LogErrorConsumer INSTANCE;

    static {
        LogErrorConsumer instance = new LogErrorConsumer();
        INSTANCE = instance;
    }

    private LogErrorConsumer() {
    }

    @Override
    public final void accept(Throwable error) {
        StringBuilder sb = new StringBuilder("OneNoteStoreController async() e = ");
        sb.append(error.getMessage());
        Logger2.debug(sb.toString());
    }
}
