/*
 * Gson model for a transcript, made up of timed text segments and tags.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class TranslateContent {
    @SerializedName("content")
    var content: List<TranslateText>? =
        null

    @SerializedName("tags")
    var tags: List<String>? =
        null

    companion object {
        /**
         * 判断内容是否非空，为null或为空时返回false
         */
        fun verifyContent(content: String?) :Boolean {
            // A null content fails at !! and an empty one fails at check. Both throws are caught
            // and give false, so only a non-empty string gives true.
            try {
                // 判断content的长度是否大于0
                check(content!!.length > 0)
                return true
            } catch (e : Throwable) {
                return false
            }
        }
    }
}
