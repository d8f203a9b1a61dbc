/*
 * A single check reporting whether backward navigation is possible right now.
 */
package com.evernote.ui.templates.gallery

interface CanNavigateBackCallback {
    fun canNavigateBack(): Boolean
}
