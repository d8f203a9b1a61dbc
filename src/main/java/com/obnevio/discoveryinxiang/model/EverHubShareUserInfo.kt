package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.io.Serializable

//存储用户信息，以及粉丝/喜欢/发布的数据
@Keep
data class EverHubShareUserInfo(
    val userInfo: CommonUserInfo,
    val followedCount: Int,
    val followingCount: Int,
    val likeAndSaveCount: Int,
    val publishNoteCount: Int
) : Serializable
