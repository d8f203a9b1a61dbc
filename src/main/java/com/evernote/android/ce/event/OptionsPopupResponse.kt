/*
 * Carries the answer to an options popup, matched to its request by correlationId. Result defaults
 * to "cancelled" when it is not given.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OptionsPopupResponse(val correlationId: String, val result: String = "cancelled") : CeEvent() {
  override fun toString(): String {
    return "OptionsPopupResponse(correlationId=$correlationId, result=$result)"
  }

  /**
   * Combines both fields that equals compares, so equal responses share a hash.
   */
  override fun hashCode(): Int {
    return 31 * correlationId.hashCode() + result.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is OptionsPopupResponse) {
      return false
    }
    if (correlationId != other.correlationId) {
      return false
    }
    if (result != other.result) {
      return false
    }
    return true
  }
}
