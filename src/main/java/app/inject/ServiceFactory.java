/*
 * Dagger factory that builds a LogManager from five injected providers: a Context, a
 * FileTreeFactory, a ReleaseType, a map from AppProcess to File and an RxJava Scheduler.
 */
package app.inject;

import android.content.Context;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

import release.ReleaseType;
import io.reactivex.Scheduler;

public final class ServiceFactory implements dagger.internal.Factory {

    private final javax.inject.Provider<Context> contextProvider;

    private final javax.inject.Provider<FileTreeFactory> cacheProvider;

    private final javax.inject.Provider<ReleaseType> optionsProvider;

    private final javax.inject.Provider<Map<AppProcess, File>> fileMapProvider;

    private final javax.inject.Provider<Scheduler> schedulerProvider;

    /**
     * The providers are only stored here; none of them is asked for a value until get runs.
     */
    public ServiceFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<FileTreeFactory> cacheProvider, javax.inject.Provider<ReleaseType> optionsProvider, javax.inject.Provider<Map<AppProcess, File>> fileMapProvider, javax.inject.Provider<Scheduler> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
        this.optionsProvider = optionsProvider;
        this.fileMapProvider = fileMapProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Asks every provider for a value on each call and builds a new LogManager from them, in the
     * order the LogManager constructor takes them.
     */
    @Override
    public Object get() {
        return new LogManager(this.contextProvider.get(), this.cacheProvider.get(), this.optionsProvider.get(), this.fileMapProvider.get(), this.schedulerProvider.get());
    }
}
