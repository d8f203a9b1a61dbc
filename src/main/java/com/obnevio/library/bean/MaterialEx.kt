/*
 * Flags each text segment whose half-open span [beginTime, endTime) contains a mark time, working
 * on the Default dispatcher.
 */
package com.obnevio.library.bean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun List<Long>?.contentMark(content: List<TranslateText>): List<TranslateText> {
    return withContext(Dispatchers.Default) {
        // A null receiver flags nothing. The given segments are changed in place and returned.
        this@contentMark?.forEach {mark ->
            content.forEach {ele ->
                if (mark >= ele.beginTime && mark < ele.endTime) {
                    ele.mark = true
                }
            }
        }
        content
    }
}
