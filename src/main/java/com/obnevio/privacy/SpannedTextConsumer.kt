/*
 * Writes each received item into PrivacyActivity's text view; an item that is not a Spanned fails
 * the cast.
 */
package com.obnevio.privacy

import android.text.Spanned
import io.reactivex.functions.Consumer

internal class SpannedTextConsumer<T>(private val activity: PrivacyActivity) : Consumer<T> {

    @Throws(Exception::class)
    override fun accept(spanned: T) {
        activity.getContentView().text = spanned as Spanned
    }
}
