package com.evernote.ui.templates.gallery;

import appearance.Appearance;

import com.evernote.android.ce.event.CeOpenLinkParser;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.client.Account;

import ce.dispatch.EditorManager;
import app.account.provider.EditorSettings;
import templates.TemplateService;

/**
 * Provider that builds a new TemplateGalleryViewModel from eight injected providers each time get
 * is called.
 */
public final class TemplateGalleryViewModelProvider implements ki.b_2 {

    private final gj.a_2<CeOpenLinkParser> openLinkParserProvider;

    private final gj.a_2<Appearance> appearanceProvider;

    private final gj.a_2<TemplateService> templateServiceProvider;

    private final gj.a_2<TemplateGalleryModule> templateProvider;

    private final gj.a_2<EditorManager> layoutProvider;

    private final gj.a_2<EditorSettings> previewProvider;

    private final gj.a_2<Account> accountProvider;

    private final gj.a_2<NoteData> noteDataProvider;

    public TemplateGalleryViewModelProvider(
            gj.a_2<CeOpenLinkParser> openLinkParserProvider,
            gj.a_2<Appearance> appearanceProvider,
            gj.a_2<TemplateService> templateServiceProvider,
            gj.a_2<TemplateGalleryModule> templateProvider,
            gj.a_2<EditorManager> layoutProvider,
            gj.a_2<EditorSettings> previewProvider,
            gj.a_2<Account> accountProvider,
            gj.a_2<NoteData> noteDataProvider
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
        // Every dependency is fetched from its provider at call time, in constructor order;
        // reordering these arguments would pass values to the wrong parameters.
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
