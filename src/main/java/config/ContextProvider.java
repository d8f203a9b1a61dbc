package config;

import android.content.Context;

/**
 * Hands the application context to the code that the start-up configuration sets up.
 */
public final class ContextProvider {

    private final Context context;

    public ContextProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
