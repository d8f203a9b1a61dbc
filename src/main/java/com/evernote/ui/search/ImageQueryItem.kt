/*
 * Extends the base query item with a QueryType, whose letter is shown in its own view beside the
 * query text in both the refine-search and the highlighted layouts. For LOCATION items,
 * parseLocation reads the extra value as four space-separated name:value parts, two longitudes
 * then two latitudes. From these it builds a centre point and a plural-formatted precision text in
 * miles. Bad number text is logged and gives null instead of a location.
 */
package com.evernote.ui.search

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import android.utils.resolveResourceId
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.SearchActivity
import component.ComponentLocator
import logging.Logger2
import com.obnevio.oldEverTask.R

open class ImageQueryItem : BaseQueryItem {
    /**
     * Fixed at construction by either constructor and used both for the letter view and for the
     * LOCATION check in parseLocation.
     */
    val queryType: QueryType

    constructor(queryType: QueryType, queryText: String?) : super(queryText) {
        this.queryType = queryType
    }

    constructor(queryType: QueryType, queryText: String?, extraValue: String?) : super(queryText, extraValue) {
        this.queryType = queryType
    }

    override fun createView(activity: Activity): View {
        val layoutInflater = LayoutInflater.from(activity)
        val view = layoutInflater.inflate(R.layout.refine_search_image_query_item, null)
        val queryType = view.findViewById<TextView>(R.id.query_type)
        // Only the enum's letter string is displayed; the type itself is not shown.
        queryType.text = this.queryType.letter
        val query = view.findViewById<TextView>(R.id.search_query)
        query.text = getQueryText(activity)
        return view
    }

    override fun createHighlightedView(context: Context, highlightText: String?): View {
        val foregroundColorSpan: ForegroundColorSpan
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.search_image_query_item, null)
        val queryType = view.findViewById<TextView>(R.id.query_type)
        queryType.text = this.queryType.letter
        // getQueryText swaps a null query for the none string, so the span logic below always
        // works on non-null text.
        val queryText = getQueryText(context)
        val spannableStringBuilder = SpannableStringBuilder(queryText)
        if (!TextUtils.isEmpty(highlightText)) {
            // Same matching as the base class: lowercased first occurrence, with the span length
            // taken from the trimmed highlight.
            val start = queryText.toLowerCase().indexOf(highlightText!!.toLowerCase())
            if (start != -1) {
                val color = ContextCompat.getColor(
                    context,
                    context.resolveResourceId(R.attr.accentGreen)
                )
                foregroundColorSpan = ForegroundColorSpan(color)
                spannableStringBuilder.setSpan(
                        foregroundColorSpan,
                        start, start + highlightText.trim().length, 0
                )
            }
        }
        val query = view.findViewById<TextView>(R.id.search_query)
        query.text = spannableStringBuilder
        return view
    }

    fun parseLocation(context: Context): SearchActivity.LocationParam? {
        // Any type other than LOCATION, or a missing extra value, gives no location.
        if (queryType != QueryType.LOCATION || extraValue == null) {
            return null
        }
        // Splits on single spaces. dropLastWhile removes only trailing empty parts, so "a:1 b:2
        // c:3 d:4 " still gives four parts, but a double space inside adds an empty part.
        val args = extraValue!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
        // Exactly four parts are required; any other count gives null.
        if (args.size != 4) {
            return null
        }
        // each part has the form name:value
        return try {
            // Takes the text after the first colon, so "x:-73.5" gives -73.5.
            val lng0 = java.lang.Double.valueOf(args[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
            val lng1 = java.lang.Double.valueOf(args[1].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
            val lat0 = java.lang.Double.valueOf(args[2].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
            val lat1 = java.lang.Double.valueOf(args[3].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])

            // half the latitude span, at about 69 miles per degree
            val miles = Math.round((lat1 - lat0) / 2 * 69.0).toInt()
            // With lat0 40.0 and lat1 41.0, miles is round(34.5) = 35. This is passed as a string
            // with the key N to the plural_location_precision formatter.
            val locationDescription = ComponentLocator
                .find(context, PluralFormatterProvider::class.java)
                .getFormatter()
                .format(
                    R.string.plural_location_precision,
                    "N",
                    Integer.toString(miles)
                )
            // The centre is the midpoint of each range. For the latitudes above this is 40.5, and
            // the longitude is averaged the same way.
            SearchActivity.LocationParam((lat0 + lat1) / 2, (lng0 + lng1) / 2, locationDescription)
        } catch (e: NumberFormatException) {
            // Double.valueOf throws NumberFormatException on text that is not a number; it is
            // logged and the method returns null.
            LOG.error("error parsing location", e)
            null
        }
    }

    companion object {
        /**
         * A single logger shared by all instances of this class.
         */
        @JvmField
        protected val LOG = Logger2(ImageQueryItem::class.java.simpleName, null)
    }


    /**
     * Each type carries the letter shown in the query_type view. NOTEBOOK and LINKED_NOTEBOOK both
     * use "b", so the letter alone does not tell the type apart.
     */
    enum class QueryType(val letter: String) {
        NOTEBOOK("b"),
        TAG("c"),
        IMAGE("F"),
        AUDIO("i"),
        ATTACHMENT("l"),
        SOURCE("("),
        DATE("C"),
        REMINDER("r"),
        TODO("y"),
        ENCRYPTION("O"),
        LOCATION("d"),
        SEARCH("s"),
        SAVED_SEARCH("$"),
        LINKED_NOTEBOOK("b"),
        NOTE("A");

    }
}
