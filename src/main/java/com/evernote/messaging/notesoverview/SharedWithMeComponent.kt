/*
 * Injection component for SharedWithMeFragment, created through a Builder that takes the fragment.
 */
package com.evernote.messaging.notesoverview

interface SharedWithMeComponent {
    fun inject3(fragment: SharedWithMeFragment)

    interface Builder {
        fun setFragment(fragment: SharedWithMeFragment): Builder
        fun build(): SharedWithMeComponent
    }
}
