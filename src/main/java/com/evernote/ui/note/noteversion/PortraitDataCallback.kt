/*
 * Parses a JSON profile response and copies its avatar URL and nickname into every adapter user
 * whose userID matches the profile's userId. Failures are ignored.
 */
package com.evernote.ui.note.noteversion

import com.evernote.ui.note.bean.PortraitDataBean
import com.google.gson.Gson
import httpcallback.HttpCallback2

class PortraitDataCallback(private val adapter: ItemHistoryPortraitAdapter) : HttpCallback2() {
    /**
     * Gson returns null for an empty response string, so the parsed bean is checked before the userProfile access.
     */
    override fun onSuccess(code: Int, response: String) {
        val portraitDataBean =
            Gson().fromJson(response, PortraitDataBean::class.java)
        if (portraitDataBean?.userProfile != null) {
            val profile = portraitDataBean.userProfile!!
            val userId = profile.userId
            val list = adapter.users
            // The numeric userId is turned into a string to compare with each entry's userID, so
            // for example 42 matches "42".
            val result = list.filter { userId.toString() == it.userID }
            result.forEach {
                it.avatarUrl = profile.avatarUrl
                it.name = profile.nickname
                // The adapter is refreshed once per matching user, not once after the loop.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A failed request leaves the adapter's users unchanged.
     */
    override fun onFailure(code: Int, error: String) {
    }

}
