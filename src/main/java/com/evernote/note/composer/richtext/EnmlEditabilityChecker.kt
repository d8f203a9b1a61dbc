/*
 * Decides whether ENML content can be edited by streaming it through a pull parser and checking
 * every start tag against a fixed set of allowed tag names. The first tag outside the set stops
 * the scan, is reported through the optional result with reason 1, and yields false. Reaching the
 * end of the document yields true, and any parse failure yields false.
 */
package com.evernote.note.composer.richtext

import android.util.Log
import app.log2.LogRouter
import java.io.Reader
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import xml.Editability.EditabilityResult
import enml.PullParserFactory

object EnmlEditabilityChecker {
    private val parserFactory = PullParserFactory()
    /**
     * Only the keys matter; the empty-string values are never read, so membership alone decides
     * editability.
     */
    private val editableTags = HashMap<String, String>().apply {
        this["br"] = ""
        this["p"] = ""
        this["div"] = ""
        this["font"] = ""
        this["span"] = ""
        this["b"] = ""
        this["i"] = ""
        this["u"] = ""
        this["em"] = ""
        this["strong"] = ""
        this["a"] = ""
        this["pre"] = ""
        this["ul"] = ""
        this["ol"] = ""
        this["li"] = ""
        this["strike"] = ""
        this["sup"] = ""
        this["sub"] = ""
        this["en-todo"] = ""
        this["en-note"] = ""
        this["hr"] = ""
        this["table"] = ""
        this["tbody"] = ""
        this["tr"] = ""
        this["td"] = ""
        this["th"] = ""
        this["en-crypt"] = ""
        this["h1"] = ""
        this["h2"] = ""
        this["h3"] = ""
        this["h4"] = ""
        this["h5"] = ""
        this["h6"] = ""
        this["blockquote"] = ""
        this["colgroup"] = ""
        this["col"] = ""
        this["s"] = ""
        this["en-media"] = ""
    }

    /**
     * Lets Java callers invoke isEditable directly on the class rather than through INSTANCE.
     */
    @JvmStatic
    public fun isEditable(reader: Reader, result: EditabilityResult?): Boolean {
        try {
            with(parserFactory.newParser()) {
                setInput(reader)
                var eventType = this.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        // Lowercasing lets mixed-case input such as DIV match the lowercase keys.
                        val tagName = this.name.lowercase(Locale.getDefault())
                        if (!editableTags.containsKey(tagName)) {
                            if (LogRouter.isLoggable(Log.DEBUG, null)) {
                                LogRouter.log(Log.DEBUG, null, null, "Not editable, tag:$tagName")
                            }
                            // result may be null, so tag and reason are written only when a caller
                            // passed one; reason 1 marks an unlisted tag.
                            result.apply {
                                this?.tag = tagName
                                this?.reason = 1
                            }
                            return false
                        }
                    }
                    // End tags, text and other events pass through without any check.
                    eventType = this.next()
                }
                if (LogRouter.isLoggable(Log.DEBUG, null)) {
                    LogRouter.log(Log.DEBUG, null, null, "Content is editable.")
                }
                return true
            }

        } catch (ex: Exception) {
            // Malformed input counts as not editable instead of propagating the exception.
            if (LogRouter.isLoggable(Log.WARN, null)) {
                LogRouter.log(Log.WARN, null, ex, "Failed to parse ENML. Returning uneditable.")
            }
            return false
        }
    }
}
