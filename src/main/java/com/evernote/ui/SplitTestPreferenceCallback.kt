/*
 * A callback that is handed a SplitTestPreferenceActivity through onSplitTestActivity.
 */
package com.evernote.ui

interface SplitTestPreferenceCallback {
    fun onSplitTestActivity(activity: SplitTestPreferenceActivity)
}
