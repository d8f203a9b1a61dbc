/*
 * Event carrying a list of users, which only code inside the class may replace.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AwarenessChangeEvent(userList: List<UserInfo>) : CeEvent() {
    var userList: List<UserInfo> = userList
        private set
}
