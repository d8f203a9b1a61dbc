/*
 * Applies changed view options on the handler thread by closing any context menu and resetting the
 * list adapter's data source; skipped if the fragment has exited or is detached.
 */
package com.evernote.ui

internal class ViewOptionsNotifyRunnable(private val worker: ChangeViewOptionsWorker) : Runnable {
    override fun run() {
        val fragment = worker.handler.fragment
        if (fragment.mbIsExited || !fragment.isAttachedToActivity()) {
            return
        }
        fragment.mActivity.closeContextMenu()
        if (fragment.adapter != null) {
            fragment.listAdapter?.setDataSource(fragment.adapter)
            fragment.onAdapterChanged()
        }
    }
}
