package com.obnevio.mindmap.nodemenu

import android.util.Log

/** Debug log of the mind map's node menu. */
fun logD(message: String) {
    Log.d("MindMapNodeMenu", message)
}
