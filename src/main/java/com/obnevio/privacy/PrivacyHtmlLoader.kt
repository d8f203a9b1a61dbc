/*
 * Reads the raw HTML for the requested document and parses it into a Spanned. PrivacyActivity runs
 * this on the io scheduler, so an IOException becomes the Single's error.
 */
package com.obnevio.privacy

import android.text.Html
import android.text.Spanned
import com.evernote.util.FileUtils
import com.obnevio.oldEverTask.R
import java.io.IOException
import java.util.concurrent.Callable

internal class PrivacyHtmlLoader(private val activity: PrivacyActivity, private val serviceType: Int) : Callable<Spanned> {

    @Throws(IOException::class)
    override fun call(): Spanned {
        val rawResId = if (serviceType == 0) R.raw.legal_tos else R.raw.privacy
        val content = FileUtils.readRawResource(activity, rawResId).toString()
        return Html.fromHtml(content, 0)
    }
}
