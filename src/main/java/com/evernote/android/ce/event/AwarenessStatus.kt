package com.evernote.android.ce.event

/**
 * Whether a collaborator in a note is on line; UserInfo carries the ordinal.
 */
enum class AwarenessStatus {
    ON_LINE,
    OFF_LINE
}
