package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The page asks to open a task; it carries no fields.
 */
@JsonClass(generateAdapter = true)
class OpenTaskEvent : CeEvent()
