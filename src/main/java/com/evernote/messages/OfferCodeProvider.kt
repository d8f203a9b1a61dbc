/*
 * Supplies an InterstitialActivity's offer code to dependency injection by reading it from the
 * activity's launch intent.
 */
package com.evernote.messages

import dagger.internal.Factory
import javax.inject.Provider

class OfferCodeProvider(private val provider: Provider<InterstitialActivity>) : Factory<String> {

    override fun get(): String {
        return getOfferCode(provider.get())
    }

    companion object {
        @JvmStatic
        fun getOfferCode(activity: InterstitialActivity): String {
            // A missing extra becomes an empty string, so callers never receive null.
            return activity.intent.getStringExtra("OFFER_CODE_INTENT_EXTRA") ?: ""
        }
    }
}
