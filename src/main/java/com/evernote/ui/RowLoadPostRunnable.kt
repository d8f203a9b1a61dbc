/*
 * On the UI thread, moves a reloaded row's entry from its old position to the new index in
 * topValues or bottomValues, re-reading the secondary text. If neither map is in use, it selects
 * the new index instead.
 */
package com.evernote.ui

internal class RowLoadPostRunnable(private val thread: RowLoadThread, private val index: Int) : Runnable {
    override fun run() {
        val fragment = thread.fragment
        if (thread.inTop) {
            fragment.topValues.remove(thread.position)
            fragment.topValues.put(index, thread.cursor.getSecondaryText(index))
            fragment.updateActionModeTitle()
        } else if (fragment.bottomValues.size > 0) {
            fragment.bottomValues.remove(thread.position)
            fragment.bottomValues.put(index, thread.cursor.getSecondaryText(index))
        } else {
            fragment.setSelectedItem(index, fragment.lastValue)
        }
    }
}
