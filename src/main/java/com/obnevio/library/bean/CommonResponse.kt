package com.obnevio.library.bean

import androidx.annotation.Keep

/**
 * 通用请求结果
 */
@Keep
data class CommonResponse(val code: Int,
                          @JvmField val commonCode: String,
                          val msg: String,
                          val data: String = "")
