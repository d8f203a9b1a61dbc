/*
 * A Dagger factory that builds a new CeOpenLinkParser on each get call, using a Moshi instance
 * taken from the injected provider.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.CeOpenLinkParser
import com.squareup.moshi.Moshi

class CeOpenLinkParserProvider(
    private val moshiProvider: javax.inject.Provider<Moshi>
) : dagger.internal.Factory<CeOpenLinkParser> {

    override fun get() = CeOpenLinkParser(moshiProvider.get())
}
