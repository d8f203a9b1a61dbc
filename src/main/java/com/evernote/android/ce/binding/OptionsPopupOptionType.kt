package com.evernote.android.ce.binding

/**
 * The kind of an option in an options popup.
 */
enum class OptionsPopupOptionType {
    NORMAL
}
