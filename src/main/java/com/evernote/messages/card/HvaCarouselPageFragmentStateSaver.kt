/*
 * Saves and restores HvaCarouselPageFragment's single @State field, cardConsumed, as a boolean
 * under the key "CardConsumed". No custom bundlers are registered because a boolean needs none.
 */
package com.evernote.messages.card

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

class `HvaCarouselPageFragment$$StateSaver`<T : HvaCarouselPageFragment> : Injector.Object<T>() {
    /**
     * restore and save must use the same key string, or the flag is not carried over on
     * recreation.
     */
    override fun restore(target: T, source: Bundle) {
        target.cardConsumed = HELPER.getBoolean(source, "CardConsumed")
    }

    override fun save(target: T, destination: Bundle) {
        HELPER.putBoolean(destination, "CardConsumed", target.cardConsumed)
    }

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER =
            InjectionHelper("com.evernote.messages.card.HvaCarouselPageFragment\$\$StateSaver",
                BUNDLERS)
    }
}
