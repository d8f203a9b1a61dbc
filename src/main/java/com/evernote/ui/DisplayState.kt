/*
 * The three ways an item can be shown: enabled, disabled, or enabled but not selectable.
 */
package com.evernote.ui

enum class DisplayState {
    ENABLED,
    DISABLED,
    ENABLED_NOT_SELECTABLE
}
