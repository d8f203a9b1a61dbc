/*
 * Pairs an optional integer code with an untyped payload value.
 */
package com.obnevio.search.bean

data class SearchRxBean(var code: Int? = null,
                        var data: Any? = null) {
    companion object {
        const val SEARCH_SORT = 1
    }
}
