package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * Mind map analytics from the page; every field may be absent.
 */
@JsonClass(generateAdapter = true)
data class MindMappingAnalyticsEvent(val action: String?, val label: String?, val category: String?) : CeEvent()
