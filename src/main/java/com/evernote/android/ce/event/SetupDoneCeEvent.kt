/*
 * Event reporting that a module finished setup, with its version. Both equals and hashCode use
 * module and version.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SetupDoneCeEvent(val module: String, val version: String) : CeEvent() {
  override fun toString(): String {
    return "SetupDoneCeEvent(module=$module, version=$version)"
  }

  override fun hashCode(): Int {
    // For example, module "a" and version "b" give 31 * 97 + 98 = 3105.
    return 31 * module.hashCode() + version.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is SetupDoneCeEvent) {
      return false
    }
    if (module != other.module) {
      return false
    }
    if (version != other.version) {
      return false
    }
    return true
  }
}
