/*
 * Dagger factory that builds a ProcessFileTreeFactory from an injected AppProcess and a map from
 * AppProcess to File.
 */
package app.inject;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

public final class StorageFactory implements dagger.internal.Factory {

    private final javax.inject.Provider<AppProcess> keyProvider;

    private final javax.inject.Provider<Map<AppProcess, File>> fileMapProvider;

    public StorageFactory(javax.inject.Provider<AppProcess> keyProvider, javax.inject.Provider<Map<AppProcess, File>> fileMapProvider) {
        this.keyProvider = keyProvider;
        this.fileMapProvider = fileMapProvider;
    }

    /**
     * Asks both providers for values and returns a new ProcessFileTreeFactory on every call.
     */
    @Override
    public Object get() {
        return new ProcessFileTreeFactory(this.keyProvider.get(), this.fileMapProvider.get());
    }
}
