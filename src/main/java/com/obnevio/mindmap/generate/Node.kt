/*
 * Mind-map node; children nest, parent holds the parent's id.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class Node(
    val id: String,
    val name: String,
    val parent:String?=null,
    val relatedUrl: RelatedUrl?=null,
    val children:MutableList<Node>? = null
    )
