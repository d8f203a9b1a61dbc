/*
 * Pairs each of the two display modes with a fixed integer code.
 */
package com.obnevio.mindmap

// 0 思维导图，1 大纲
enum class MindMapMode2(val value: Int) {
    MIND(0),
    OUTLINE(1)
}
