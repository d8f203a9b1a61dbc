/*
 * Translation response that carries only the common result status.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslate(
    val commonResponse: CommonResponse
)
