/*
 * Holds a request to show a popup of options, with body text, a cancel label and the screen
 * rectangle it comes from, tied to its reply by a correlation id. Moshi generates its JSON
 * adapter.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OptionsPopupRequest(val correlationId: String, val bodyText: String, val options: Array<OptionsPopupOption>, val cancelText: String,
  val originationArea: DimensionsRectangle, val version: String = "") : CeEvent() {
  override fun toString(): String {
    return "OptionsPopupRequest(correlationId=$correlationId, bodyText=$bodyText, options=${options.contentToString()}, cancelText=$cancelText, " +
        "originationArea=$originationArea, version=$version)"
  }

  /**
   * Compares five fields and leaves version out, so two requests that differ only in version are
   * equal. Options are compared element by element, because arrays otherwise compare by identity.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is OptionsPopupRequest) return false

    if (correlationId != other.correlationId) return false
    if (bodyText != other.bodyText) return false
    if (!options.contentEquals(other.options)) return false
    if (cancelText != other.cancelText) return false
    if (originationArea != other.originationArea) return false

    return true
  }

  /**
   * Mixes the same five fields as equals with the factor 31, using the array's content hash, so
   * equal requests hash alike.
   */
  override fun hashCode(): Int {
    var result = correlationId.hashCode()
    result = 31 * result + bodyText.hashCode()
    result = 31 * result + options.contentHashCode()
    result = 31 * result + cancelText.hashCode()
    result = 31 * result + originationArea.hashCode()
    return result
  }
}
