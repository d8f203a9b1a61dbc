/*
 * Four float rectangle edges, with a Moshi-generated JSON adapter.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DimensionsRectangle(val top: Float, val left: Float, val bottom: Float, val right: Float)
