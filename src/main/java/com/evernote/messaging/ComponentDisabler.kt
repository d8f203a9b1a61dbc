package com.evernote.messaging

import android.content.Context

/**
 * The messaging controller of the application component, handed to AccountManager and to the contact-claim
 * URI broker. Its callers ask it for no member.
 */
class ComponentDisabler(private val context: Context)
