/*
 * Link attached to a node, typed, with its title.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class RelatedUrl(
    val type:String,
    val url:String,
    val title:String
)
