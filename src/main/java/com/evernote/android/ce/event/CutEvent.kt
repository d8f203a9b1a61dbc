package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Field-less: reads and writes as an empty object.
 */
@JsonClass(generateAdapter = true)
class CutEvent : CeEvent()
