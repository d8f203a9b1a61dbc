/*
 * Library page model: a more-pages flag, a nullable material list, and quotas stored as strings.
 */
package com.obnevio.library.bean

import java.util.ArrayList

/**
 * library的model
 */
class LibraryDataBean {
    var hasMore = false
    var metadatas: ArrayList<Material>? = null
    var usedQuota = "0"
    var uploadLimit = "0"
}
