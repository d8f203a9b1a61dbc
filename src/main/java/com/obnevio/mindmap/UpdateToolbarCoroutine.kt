/*
 * A suspending function whose body is empty, so calling it has no effect.
 */
package com.obnevio.mindmap

suspend fun updateToolbar() {
}
