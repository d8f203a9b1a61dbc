/*
 * Translation result response: the common status plus the result as a string.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
class ApiTranslateResult(
    val commonResponse: CommonResponse,
    val data: String
)
