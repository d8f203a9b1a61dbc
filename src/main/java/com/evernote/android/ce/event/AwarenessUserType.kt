package com.evernote.android.ce.event

/**
 * The kind of a collaborator in a note: a signed-in user or an anonymous visitor; UserInfo carries
 * the ordinal.
 */
enum class AwarenessUserType {
    YX_USER,
    ANONYMITY
}
