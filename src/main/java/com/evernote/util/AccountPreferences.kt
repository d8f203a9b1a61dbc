/*
 * Pairs an account with a workspace flag source and keeps both as private read-only properties.
 */
package com.evernote.util

import com.evernote.client.Account
import com.evernote.preferences.WorkspaceFlagSource

class AccountPreferences(
    private val account: Account,
    private val prefs: WorkspaceFlagSource
)
