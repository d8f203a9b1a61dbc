/*
 * Builds a TemplateGalleryViewModel from eight injected providers. The constructor only stores the
 * providers and resolves nothing. Each get call asks every provider again and creates a new view
 * model.
 */
package com.evernote.ui.templates.gallery;

import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.Account;

import ce.dispatch.EditorManager;
import app.account.provider.EditorSettings;
import download.DownloadLatestCeResolver;
import release.ReleaseType;

public final class TemplateGalleryViewModelProvider implements dagger.internal.Factory {

    private final javax.inject.Provider<CeOpenLinkParser> openLinkParserProvider;

    private final javax.inject.Provider<ReleaseType> appearanceProvider;

    private final javax.inject.Provider<DownloadLatestCeResolver> templateServiceProvider;

    private final javax.inject.Provider<TemplateGalleryModule> templateProvider;

    private final javax.inject.Provider<EditorManager> layoutProvider;

    private final javax.inject.Provider<EditorSettings> previewProvider;

    private final javax.inject.Provider<Account> accountProvider;

    private final javax.inject.Provider<NoteData> noteDataProvider;

    /**
     * Providers are kept unresolved so dependencies are fetched for each view model rather than
     * when this factory is constructed.
     */
    public TemplateGalleryViewModelProvider(
            javax.inject.Provider<CeOpenLinkParser> openLinkParserProvider,
            javax.inject.Provider<ReleaseType> appearanceProvider,
            javax.inject.Provider<DownloadLatestCeResolver> templateServiceProvider,
            javax.inject.Provider<TemplateGalleryModule> templateProvider,
            javax.inject.Provider<EditorManager> layoutProvider,
            javax.inject.Provider<EditorSettings> previewProvider,
            javax.inject.Provider<Account> accountProvider,
            javax.inject.Provider<NoteData> noteDataProvider
    ) {
        this.openLinkParserProvider = openLinkParserProvider;
        this.appearanceProvider = appearanceProvider;
        this.templateServiceProvider = templateServiceProvider;
        this.templateProvider = templateProvider;
        this.layoutProvider = layoutProvider;
        this.previewProvider = previewProvider;
        this.accountProvider = accountProvider;
        this.noteDataProvider = noteDataProvider;
    }

    @Override
    public Object get() {
        // Arguments go in positional order and must match the parameter order of
        // TemplateGalleryViewModel's constructor. Field names such as appearanceProvider and
        // layoutProvider do not match their types (ReleaseType, EditorManager), so go by type when
        // rewiring.
        return new TemplateGalleryViewModel(
                this.openLinkParserProvider.get(),
                this.appearanceProvider.get(),
                this.templateServiceProvider.get(),
                this.templateProvider.get(),
                this.layoutProvider.get(),
                this.previewProvider.get(),
                this.accountProvider.get(),
                this.noteDataProvider.get()
        );
    }
}
