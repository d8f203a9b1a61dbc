/*
 * Holds an event's category, label and custom dimension values. addParam creates the map on first
 * use and overwrites an existing key.
 */
package com.obnevio.mindmap.analytics

import tracking.event.CustomDimension

class AnalyticsParams {
    var params: HashMap<CustomDimension, String?>? = null
    var category: String = ""
    var label: String = ""
    fun addParam(pair: Pair<out CustomDimension, String?>) {
        if (params == null) {
            params = HashMap()
        }
        params!!.put(pair.first, pair.second)
    }
}
