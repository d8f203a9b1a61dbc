/*
 * Response pairing the common result status with material content as text.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
class ApiMaterialContent(
    val commonResponse: CommonResponse,
    val content: String)
