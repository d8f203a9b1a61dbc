package com.evernote.ui.search

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * One part of a parsed search query as the search screen shows it: the free text (type 1) or a
 * typed filter such as a notebook, tag or date (type 2), carried by its query item.
 */
class SearchChip private constructor(val item: BaseQueryItem, val type: Int) {

    /** The free-text part of a query. */
    constructor(text: String?) : this(BaseQueryItem(text), 1)

    /** A typed filter shown under its label. */
    constructor(queryType: ImageQueryItem.QueryType, label: String?) : this(ImageQueryItem(queryType, label), 2)

    /** A typed filter shown under its label, keeping the query term it stands for. */
    constructor(queryType: ImageQueryItem.QueryType, label: String?, query: String?) :
            this(ImageQueryItem(queryType, label, query), 2)

    fun getQuery(): BaseQueryItem = item

    /** The chip's view with the part matching the typed query highlighted. */
    fun createView(context: Context, query: String?): View = item.createHighlightedView(context, query)

    fun createView(activity: Activity): View = item.createView(activity)
}
