/*
 * Serializable holder for a single integer code, which the Keep annotation protects from
 * shrinking.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class TranslateLimitBean(
        val code: Int
): Serializable
