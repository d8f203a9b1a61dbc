/*
 * Serializable real-time result identified by uuid. It holds segments with begin and end times,
 * result text, a final flag and optional words with frame bounds and a type.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class WebSocketReceiveRealTimeBean(
    var uuid: String,
    var segmentList: List<Segment>?
) : Serializable {

    data class Segment(
        var beginTime: Long,
        var endTime: Long,
        var result: String,
        var finalStatus: Boolean,
        var wordList: List<Word>?
    ) : Serializable {
        /**
         * Builds a segment without words, leaving wordList null.
         */
        constructor(
            beginTime: Long,
            endTime: Long,
            result: String,
            finalStatus: Boolean
        ) : this(beginTime, endTime,result,finalStatus, null) {
        }
    }

    @Keep
    data class Word(
        var startFrame: Long,
        var endFrame: Long,
        var type: Int,
        var word: String
    ) : Serializable
}
