package com.evernote.android.arch.rx.binding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.reactivex.ObservableEmitter

/**
 * A BroadcastReceiver that forwards intent to the given Emitter
 */

class BroadcastEmitterReceiver : BroadcastReceiver() {

    /**
     * Must be set before the receiver is registered, or onReceive throws
     * UninitializedPropertyAccessException.
     */
    lateinit var emitter: ObservableEmitter<Intent>

    override fun onReceive(context: Context, intent: Intent) {
        emitter.onNext(intent)
    }
}
