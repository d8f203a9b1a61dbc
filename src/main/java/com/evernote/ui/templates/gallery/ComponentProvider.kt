/*
 * Anything that can hand out a builder for the template gallery's dependency component.
 */
package com.evernote.ui.templates.gallery

interface ComponentProvider {
    fun componentBuilder(): TemplateGalleryComponent.Builder
}
