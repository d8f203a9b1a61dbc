/*
 * Factory that returns MessageManager.getInstance() on each get(); getInstance() here always
 * returns the single NetworkUtil held in INSTANCE.
 */
package com.evernote.util

import com.evernote.messages.MessageManager
import di.provider.Factory

class NetworkUtil : Factory<MessageManager> {
    override fun get(): MessageManager {
        return MessageManager.getInstance()
    }

    companion object {
        private val INSTANCE = NetworkUtil()

        @JvmStatic
        fun getInstance(): NetworkUtil {
            return INSTANCE
        }
    }
}
