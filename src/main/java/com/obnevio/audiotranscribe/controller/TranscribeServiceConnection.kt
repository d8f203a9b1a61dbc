/*
 * Starts real-time transcription as soon as the service binds. It uses the same fixed arguments as
 * the recording connection: an empty first value, ZH as the language and AUDIO_TRANSCRIPTION as
 * the input source.
 */
package com.obnevio.audiotranscribe.controller

import android.content.ComponentName
import android.os.IBinder
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import connection.SimpleServiceConnection
import speech.InputSource
import speech.Language

/**
 * 服务连接后以固定参数开始实时转写
 */
class TranscribeServiceConnection internal constructor() : SimpleServiceConnection() {

    /**
     * Only a LocalBinder from the real-time service is accepted, and any other binder fails the
     * cast.
     */
    override fun onServiceConnected(
        name: ComponentName,
        service: IBinder
    ) {
        (service as RealTimeWebSocketService.LocalBinder)
            .startTranscription(
                "",
                Language.ZH.value,
                InputSource.AUDIO_TRANSCRIPTION.value
            )
    }
}
