/*
 * Pairs a command name with a Value, for Moshi JSON and Android Parcelable passing.
 */
package com.evernote.android.ce.event

import android.os.Parcelable

import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class Payload(val execCommand: String, val value: Value) : Parcelable
