package com.evernote.android.ce.binding

import com.squareup.moshi.Json

/**
 * The apps the common editor page can run; id is the name the page knows the app by.
 */
enum class CeApp(val id: String) {
    @Json(name = "ce") CE("ce"),
    @Json(name = "peso") PESO("peso"),
    @Json(name = "templatemanager") TEMPLATE_MANAGER("templatemanager")
}
