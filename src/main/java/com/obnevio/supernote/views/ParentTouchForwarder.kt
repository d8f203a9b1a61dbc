/*
 * Touch listener that stops ancestor views from intercepting the gesture, handles the event in the
 * view itself and always consumes it.
 */
package com.obnevio.supernote.views

import android.view.MotionEvent
import android.view.View

object ParentTouchForwarder : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        v.onTouchEvent(event)
        return true // 拦截事件继续分发
    }
}
