/*
 * An immutable value holding the status bar progress text for an account and whether it is
 * syncing.
 */
package com.evernote.ui

import com.evernote.client.Account

data class StatusBarProgress(val account: Account, val text: String, val syncing: Boolean) {
    override fun toString() = "EvernoteSimpleStatusBarProgressIndicator(account=$account, text=$text, syncing=$syncing)"
}
