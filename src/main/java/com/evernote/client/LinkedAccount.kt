/*
 * Gathers many provider and callback interfaces into one account-level type, so a single object
 * can serve each of them.
 */
package com.evernote.client

import app.account.provider.AccountResolverHolder
import app.account.resolve.AccountDependencies
import app.quavavio.SharedWithMeFilterComponentProvider
import uri.UriComponentProvider
import com.evernote.android.ce.formdialogrequest.FormDialogRequestComponentProvider
import com.evernote.messages.card.CarouselComponent
import com.evernote.messages.InterstitialComponentProvider
import com.evernote.messaging.notesoverview.BuilderProvider
import com.evernote.note.composer.richtext.ComposerCallback
import com.evernote.sync.SyncSession
import com.evernote.ui.templates.gallery.ComponentProvider
import com.evernote.ui.workspace.detail.WorkspaceDetailComponentProvider

interface LinkedAccount :
    AccountDependencies,
    WorkspaceDetailComponentProvider,
    UriComponentProvider,
    CarouselComponent,
    ComponentProvider,
    ComposerCallback,
    AccountResolverHolder,
    FormDialogRequestComponentProvider,
    InterstitialComponentProvider,
    SharedWithMeFilterComponentProvider,
    BuilderProvider,
    SyncSession {
    /**
     * withAccount returns the builder for chaining, and build yields the LinkedAccount.
     * AccountComponent exposes one of these builders as clientBuilder.
     */
    interface ClientBuilder {
        fun build(): LinkedAccount

        fun withAccount(account: Account): ClientBuilder
    }
}
