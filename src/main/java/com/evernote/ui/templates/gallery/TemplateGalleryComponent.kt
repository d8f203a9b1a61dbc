/*
 * The template gallery's dependency component, which is also an EditorProvider. It injects a
 * fragment and is assembled through a Builder that takes a nullable fragment and nullable note
 * data before build.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.initializers.NoteData
import editor.EditorProvider

interface TemplateGalleryComponent : EditorProvider {

    fun inject(fragment: TemplateGalleryFragment)

    interface Builder {
        fun fragment(
            fragment: TemplateGalleryFragment?
        ): Builder

        fun noteData(
            data: NoteData?
        ): Builder

        fun build(): TemplateGalleryComponent
    }
}
