/*
 * Follow flags that Gson fills in from the body returned by EverHubFollowApi.getFollowStatus.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubGetFollowStatusResponse(val isFollowed: Boolean, val isFollowing: Boolean)
