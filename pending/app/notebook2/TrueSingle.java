package app.notebook2;

import si.b0_2;
import si.d0_2;

/**
 * Source that completes every subscription at once with Boolean.TRUE.
 */
public final class TrueSingle implements d0_2 {
    public static final TrueSingle INSTANCE;

    static {
        TrueSingle instance = new TrueSingle();
        INSTANCE = instance;
    }

    private TrueSingle() {
    }

    @Override
    public final void subscribe(b0_2 emitter) {
        // Emits synchronously inside subscribe, on the subscribing thread.
        emitter.onSuccess(Boolean.TRUE);
    }
}
