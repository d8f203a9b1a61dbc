/*
 * Declares what an account-scoped object graph hands out: a client builder, a token provider and
 * editor settings. It also has fill-in methods for two consumers and builders for nested screen
 * components. An instance is made through Builder by passing an account and then calling build.
 * The templatesConfig default returns a new TemplateConfig on each call unless an implementation
 * overrides it.
 */
package com.evernote.client

import app.account.provider.EditorSettings
import app.quavavio.SharedWithMeFilterComponent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestSubcomponent
import com.evernote.messages.InterstitialComponent
import com.evernote.messages.card.HvaCarouselComponent
import com.evernote.messaging.notesoverview.SharedWithMeComponent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.provider.ThirdPartyIntegrationProvider
import com.evernote.sync.TemporaryTokenProvider
import com.evernote.ui.templates.gallery.TemplateGalleryComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailComponent

interface AccountComponent {

    val clientBuilder: LinkedAccount.ClientBuilder

    /**
     * account takes a nullable Account and returns the same Builder, so the call chains straight
     * into build.
     */
    interface Builder {
        fun account(account: Account?): Builder

        fun build(): AccountComponent
    }

    fun temporaryTokenProvider(): TemporaryTokenProvider

    fun editorSettings(): EditorSettings

    /** The "save as template" switch of the note screen. */
    fun templatesConfig(): templates.TemplateConfig = templates.TemplateConfig()

    /**
     * Both inject overloads return nothing; they act on the object passed in, while the other
     * members hand out objects.
     */
    fun inject(provider: ThirdPartyIntegrationProvider)

    fun inject(composer: RichTextComposerCe)

    /**
     * Each builder method returns a builder for a nested component, which the caller sets up and
     * then builds.
     */
    fun interstitialComponentBuilder(): InterstitialComponent.Builder

    fun templateGalleryComponentBuilder(): TemplateGalleryComponent.Builder

    fun hvaCarouselComponent(): HvaCarouselComponent

    fun formDialogRequestComponentBuilder(): FormDialogRequestSubcomponent.Builder

    fun workspaceDetailComponentBuilder(): WorkspaceDetailComponent.Builder

    fun sharedWithMeComponentBuilder(): SharedWithMeComponent.Builder

    fun sharedWithMeFilterComponentBuilder(): SharedWithMeFilterComponent.Builder
}
