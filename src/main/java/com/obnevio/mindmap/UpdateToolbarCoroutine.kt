package com.obnevio.mindmap

/**
 * Has no body, so calling it has no effect.
 */
internal suspend fun updateToolbar() {
}
