/*
 * Gives callers a SharedWithMeComponent.Builder, which needs the fragment before it can build.
 */
package com.evernote.messaging.notesoverview

interface BuilderProvider {
    fun getComponentBuilder() : SharedWithMeComponent.Builder
}
