package com.obnevio.library.bean

import md.a_2

/**
 * materials is nullable, so callers must handle a missing list as well as an empty one.
 */
data class LibrarySearchBean(
    @a_2("hasMore")
    val hasMore: Boolean,
    @a_2("materials")
    val materials: List<MaterialInfoBean>?
) {

}
