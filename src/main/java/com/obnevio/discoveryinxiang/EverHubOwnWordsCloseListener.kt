/*
 * Close button handler that finishes the own-words edit activity on any tap.
 */
package com.obnevio.discoveryinxiang

import android.view.View

internal class EverHubOwnWordsCloseListener(private val activity: EverHubOwnWordsEditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
