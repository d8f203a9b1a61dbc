/*
 * Holds template and series parameters for the editor page and builds its query string and editor
 * type name from them.
 */
package com.evernote.android.ce.javascript.bridge

import android.text.TextUtils
import editor.EditorType as TemplateType

class EditorUrlBuilder(
        val templateType: TemplateType,
        private val promo: Boolean,
        private val seriesid: String,
        private val subseriesId: String,
        private val templateId: String) {

    /**
     * Only SUPERNOTE maps to superTemplate; every other template type uses noteEditor.
     */
    val editorType: String get() {
        return when (templateType) {
            TemplateType.SUPERNOTE -> "superTemplate"
            else -> "noteEditor"
        }
    }

    fun toQueryString(): String {
        // The string always starts with promo, so it is never empty and every later parameter gets
        // an ampersand; for example, promo false, seriesId a and empty others give
        // ?promo=false&seriesId=a.
        var queryString = "?promo=$promo"

        if (!TextUtils.isEmpty(seriesid)) queryString += "&seriesId=$seriesid"
        if (!TextUtils.isEmpty(subseriesId)) {
            queryString += if (TextUtils.isEmpty(queryString)) "subseriesId=$subseriesId" else {
                "&subseriesId=$subseriesId"
            }
        }
        if (!TextUtils.isEmpty(templateId)) {
            queryString += if (TextUtils.isEmpty(queryString)) "templateId=$templateId" else {
                "&templateId=$templateId"
            }
        }

        return queryString
    }

}
