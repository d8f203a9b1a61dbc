/*
 * Holds an Android Context and wraps it in a ContextFolderManager, returned as a FolderManager.
 */
package app.factory;

import android.content.Context;

import app.folder.ContextFolderManager;
import app.folder.FolderManager;

public class ContextProviderFactory {
    private final Context context;

    public ContextProviderFactory(Context context) {
        this.context = context;
    }

    /**
     * Builds a new manager on each call; nothing is cached.
     */
    public FolderManager createProvider() {
        return new ContextFolderManager(this.context);
    }
}
