package com.evernote.task.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import com.evernote.task.event.SyncCompleteEvent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.rxbus.RxBusSubscribe
import eventbus.BadgeNotifier

/**
 * Base of the task screens: while created it listens on the bus for the end of each task sync and
 * hands the result to [syncCompleteRefresh], so the screen reloads what the sync changed.
 */
abstract class BaseRefreshFragment : EvernoteFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BadgeNotifier.getDefault().register(this)
    }

    override fun onDestroy() {
        BadgeNotifier.getDefault().unregister(this)
        super.onDestroy()
    }

    @RxBusSubscribe
    fun onTaskSyncComplete(event: SyncCompleteEvent) {
        if (isAttachedToActivity) {
            syncCompleteRefresh(event.success)
        }
    }

    /** Called on the main thread after each task sync; success is false when it failed. */
    open fun syncCompleteRefresh(success: Boolean) {}

    /** Back and other keys reach the screen first; true consumes the key. */
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false

    fun hostActivity(): EvernoteFragmentActivity = mActivity

    fun getOwnerActivity(): Activity? = activity

    override fun getDialogId(): Int = 0

    override fun getFragmentName(): String? = javaClass.simpleName
}
