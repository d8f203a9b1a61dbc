/*
 * Decodes JSON text into CeOpenLink with the supplied Moshi; JSON null yields null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Moshi
import java.io.IOException

class CeOpenLinkParser(
    private val moshi: Moshi) {
    @Throws(IOException::class)
    fun parse(data: String): CeOpenLink? {
        return moshi.adapter(CeOpenLink::class.java).fromJson(data)
    }
}
