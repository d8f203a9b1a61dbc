/*
 * One timed text segment. The mark and playing flags have no serialized name, so Gson uses their
 * field names.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class TranslateText(
  @SerializedName("beginTime") var beginTime: Long,
  @SerializedName("endTime") var endTime: Long,
  @SerializedName("content") var content: String,
  var mark: Boolean = false,
  var playing: Boolean = false
)
