/*
 * Translation progress response: the common status plus an integer progress.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslateProgress(
    val commonResponse: CommonResponse,
    val progress: Int
)
