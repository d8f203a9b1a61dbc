/*
 * Turns the response of a homepage-info request into the fragment's background image URL. Each
 * path ends in exactly one onBackgroundUrlChanged call. It passes null for a transport failure, a
 * non-200 status, an empty body, unparsable JSON, or a missing user or image URL, and the URL
 * otherwise. On that success path it first stores the user's published and saved counters in the
 * default preferences.
 */
package com.obnevio.mine.fragment

import android.text.TextUtils
import android.util.Log
import com.evernote.AppPreferences
import com.google.gson.Gson
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import httpcallback.HttpCallback2

class HomepageBackgroundCallback(private val fragment: MineFragment) : HttpCallback2() {

    override fun onFailure(statusCode: Int, content: String?) {
        Log.i(fragment.loggerTag, "mine homepage bg url error：$content")
        fragment.onBackgroundUrlChanged(null)
    }

    override fun onSuccess(statusCode: Int, content: String?) {
        if (statusCode != 200) {
            fragment.onBackgroundUrlChanged(null)
            return
        }
        if (TextUtils.isEmpty(content)) {
            fragment.onBackgroundUrlChanged(null)
            return
        }
        // Parse errors are printed and swallowed, so malformed JSON falls through to the final
        // null call.
        val userHomePageInfo: UserHomePageInfo? = try {
            Gson().fromJson(content, UserHomePageInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (userHomePageInfo?.blogUser != null &&
            !TextUtils.isEmpty(userHomePageInfo.blogUser.backgroundImageUrl)
        ) {
            // The counters are written only when an image URL is present, and they are stored as
            // longs through apply(), which does not wait for the write.
            userHomePageInfo.blogUser.publishCounter.let { cnt ->
                AppPreferences.getDefaultPreferences().edit()
                    .putLong("pref_key_published_note_counts", cnt.toLong()).apply()
            }
            userHomePageInfo.blogUser.savedCounter.let { cnt ->
                AppPreferences.getDefaultPreferences().edit()
                    .putLong("pref_key_saved_note_counts", cnt.toLong()).apply()
            }
            fragment.onBackgroundUrlChanged(userHomePageInfo.blogUser.backgroundImageUrl)
            return
        }
        fragment.onBackgroundUrlChanged(null)
    }
}
