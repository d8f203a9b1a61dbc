/*
 * Holds one search query's text and an optional extra value, and inflates a view that shows the
 * text. createView shows it plainly for refine-search. createHighlightedView colours the first
 * case-insensitive match of a highlight string. A null query text is shown as the none string
 * resource. Subclasses override both view builders and reuse getQueryText for the null case.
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
import com.obnevio.oldEverTask.R

open class BaseQueryItem(private var queryText: String?) {


    var extraValue: String? = null

    constructor(queryText: String?, extraValue: String?) : this(queryText) {
        this.extraValue = extraValue
    }


    fun appendQuery(append: String?) {
        // Joins with one space, so "cat" plus "dog" gives "cat dog". A null on either side is
        // appended as the text null by StringBuilder.
        queryText = StringBuilder().append(queryText).append(" ").append(append).toString()
    }

    open fun createView(activity: Activity): View {
        val layoutInflater = LayoutInflater.from(activity)
        val view = layoutInflater.inflate(R.layout.refine_search_base_query_item_view, null)
        val query = view.findViewById<TextView>(R.id.search_query)
        query.text = queryText ?: activity.getString(R.string.none)

        return view
    }

    fun getQueryText(context: Context): String {
        return queryText ?: context.getString(R.string.none)
    }


    open fun createHighlightedView(context: Context, highlightText: String?): View {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.search_base_query_item_view, null)
        val queryText = queryText ?: context.getString(R.string.none)
        val spannableStringBuilder = SpannableStringBuilder(queryText)
        if (!TextUtils.isEmpty(highlightText)) {
            val foregroundColorSpan: ForegroundColorSpan
            // Both sides are lowercased so the match ignores case. indexOf finds only the first
            // occurrence.
            val start = queryText.toLowerCase().indexOf(highlightText!!.toLowerCase())
            if (start != -1) {
                val color = ContextCompat.getColor(
                    context,
                    context.resolveResourceId(R.attr.accentGreen)
                )
                foregroundColorSpan = ForegroundColorSpan(color)
                // The span end uses the trimmed highlight length while the search used the
                // untrimmed text. For "Meeting notes" and highlight "note ", start is 8 and the
                // end is 12, covering "note".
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
}
