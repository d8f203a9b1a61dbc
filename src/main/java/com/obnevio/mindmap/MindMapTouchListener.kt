/*
 * Stateless touch listener that reads Evernote.svgCrashCount on each press-down and returns false,
 * leaving the event unconsumed.
 */
package com.obnevio.mindmap

import android.view.MotionEvent
import android.view.View
import com.evernote.Evernote

internal object MindMapTouchListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            Evernote.svgCrashCount
        }
        return false
    }
}
