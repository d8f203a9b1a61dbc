/*
 * Hands out the builder that onCreate uses for injection.
 */
package com.evernote.messages

interface InterstitialComponentProvider {
    fun interstitialComponentBuilder(): InterstitialComponent.Builder
}
