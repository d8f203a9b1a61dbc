/*
 * An info-text form dialog element whose type defaults to infoText and which carries text content.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class FormDialogElementInfoText(override val type: String = "infoText", val content: String) : FormDialogElement(type)
