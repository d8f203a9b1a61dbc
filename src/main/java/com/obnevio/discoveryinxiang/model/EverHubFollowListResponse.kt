/*
 * Holds one page of follower entries plus its pagination; either may be null.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubFollowListResponse(
    val follower: ArrayList<EverHubFollowUser>?,
    val pagination: NotePagination?
)
