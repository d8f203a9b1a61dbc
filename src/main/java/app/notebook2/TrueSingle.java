/*
 * Single source that emits Boolean.TRUE at once to each subscriber; the constructor is private, so
 * the one shared INSTANCE is used.
 */
package app.notebook2;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class TrueSingle implements SingleOnSubscribe<Boolean> {
    public static final TrueSingle INSTANCE;

    static {
        TrueSingle instance = new TrueSingle();
        INSTANCE = instance;
    }

    private TrueSingle() {
    }

    @Override
    public final void subscribe(SingleEmitter<Boolean> emitter) {
        emitter.onSuccess(Boolean.TRUE);
    }
}
