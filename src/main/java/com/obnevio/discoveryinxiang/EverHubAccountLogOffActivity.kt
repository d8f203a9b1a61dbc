/*
 * Shows the activity_ever_hub_account_log_off layout with the ever_hub string as its title and
 * closes the screen when the back icon is tapped; it keeps no state of its own.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.evernote.ui.EvernoteActivity
import com.obnevio.oldEverTask.R

class EverHubAccountLogOffActivity : EvernoteActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_account_log_off)
        findViewById<TextView>(R.id.tv_title).setText(R.string.ever_hub)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
