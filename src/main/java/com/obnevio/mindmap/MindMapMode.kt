package com.obnevio.mindmap

import com.obnevio.oldEverTask.R

/**
 *
 * 思维导图模式
 */
enum class MindMapMode(val value: String, val icon: Int) {
    /**
     * 大纲视图
     */
    OUTLINE("outline", R.drawable.ic_mindmap_tool_bar_outline),

    /**
     * 思维导图
     */
    MINDMAP("mindmap", R.drawable.ic_mindmap_tool_bar_tree)
}
