package com.obnevio.library.bean

import md.a_2

/**
 * beginTime and endTime bound a half-open range used by contentMark; mark and playing default to
 * false.
 */
data class TranslateText(
  @a_2("beginTime") var beginTime: Long,
  @a_2("endTime") var endTime: Long,
  @a_2("content") var content: String,
  var mark: Boolean = false,
  var playing: Boolean = false
)
