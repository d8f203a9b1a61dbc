/*
 * Lists the notifications the editor's JavaScript sends, each keyed by its JS event name, resolves
 * an incoming name to its constant, and marks which ones carry sensitive data.
 */
package com.evernote.android.ce.event

enum class CeNotification(private val jsEventName: String) {
    STYLE_CHANGED("styleChanged"),
    CLICKED("clicked"),
    OPEN_LINK("openLink"),
    SHOW_OPTIONS("showOptions"),
    PASTE_REQUESTED("pasteRequested"),
    FOCUS_CHANGED("focusChanged"),
    RESOURCES_CHANGED("resourcesChanged"),
    DECRYPT("decrypt"),
    REQUEST_AUTH("requestAuth"),
    SAVE_IN_CACHE("saveInCache"),
    GET_FROM_CACHE("getFromCache"),
    LINK_INSERT_RESULT("linkInsertResult"),
    TEMPLATE_ANALYTICS("analytics"),
    APPLY_SUPER_TEMPLATE("applyTemplate");

    /**
     * True only for the seven constants in SENSITIVE_NOTIFICATIONS, such as DECRYPT; false for
     * others like CLICKED.
     */
    fun isSensitive() = SENSITIVE_NOTIFICATIONS.contains(this)

    companion object {
        // Built once from every constant; matching is exact and case-sensitive, so "styleChanged"
        // gives STYLE_CHANGED while "StyleChanged" or an unknown name gives null.
        private val lookup =
            CeNotification.values().associateBy { it.jsEventName }

        fun fromEventName(eventName: String): CeNotification? = lookup[eventName]

        // Contains notifications carrying sensitive information.
        private val SENSITIVE_NOTIFICATIONS = setOf(
            SAVE_IN_CACHE,
            GET_FROM_CACHE,
            LINK_INSERT_RESULT,
            OPEN_LINK,
            DECRYPT,
            SHOW_OPTIONS,
            REQUEST_AUTH
        )
    }
}
