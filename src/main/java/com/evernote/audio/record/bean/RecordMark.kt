/*
 * Pairs a Float time with an optional text; @Keep stops code shrinkers from removing or renaming
 * it.
 */
package com.evernote.audio.record.bean

import androidx.annotation.Keep

@Keep
data class RecordMark(
  var time: Float,
  var text: String?
)
