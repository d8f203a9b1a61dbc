package app.inject;

import android.content.Context;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

import logging.Logger2;
import si.z;

/**
 * Builds a LogManager from five providers, resolving each on every get() call.
 */
public final class ServiceFactory implements ki.b_2 {

    private final gj.a_2<Context> contextProvider;

    private final gj.a_2<FileTreeFactory> cacheProvider;

    private final gj.a_2<Logger2> optionsProvider;

    private final gj.a_2<Map<AppProcess, File>> fileMapProvider;

    private final gj.a_2<z> schedulerProvider;

    public ServiceFactory(gj.a_2<Context> contextProvider, gj.a_2<FileTreeFactory> cacheProvider, gj.a_2<Logger2> optionsProvider, gj.a_2<Map<AppProcess, File>> fileMapProvider, gj.a_2<z> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.cacheProvider = cacheProvider;
        this.optionsProvider = optionsProvider;
        this.fileMapProvider = fileMapProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        // Argument order must match the LogManager constructor: context, file tree factory,
        // logger, per-process file map, scheduler. Each call returns a new LogManager.
        return new LogManager(this.contextProvider.get(), this.cacheProvider.get(), this.optionsProvider.get(), this.fileMapProvider.get(), this.schedulerProvider.get());
    }
}
