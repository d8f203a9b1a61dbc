/*
 * Library search result mapped by Gson names. materials may be null, so callers must check before
 * iterating.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class LibrarySearchBean(
    @SerializedName("hasMore")
    val hasMore: Boolean,
    @SerializedName("materials")
    val materials: List<MaterialInfoBean>?
) {

}
