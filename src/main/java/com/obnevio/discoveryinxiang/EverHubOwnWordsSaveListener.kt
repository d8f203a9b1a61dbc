/*
 * Reads the text in the content field at click time and hands it to onSaveClicked with surrounding
 * whitespace trimmed. Blank input arrives as an empty string.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import android.widget.EditText
import com.obnevio.oldEverTask.R

internal class EverHubOwnWordsSaveListener(private val activity: EverHubOwnWordsEditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val etContent = activity.findViewById<android.view.View>(R.id.et_content) as EditText
        val words = etContent.text.toString()
        EverHubOwnWordsEditActivity.onSaveClicked(activity, words.trim())
    }
}
