/*
 * Wraps one nullable, mutable string value, parcelable and JSON-adapted by generated code.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Element(var value: String?) : Parcelable
