/*
 * Configures the mind map editor with fixed names for its cache record, zip file and extracted
 * folder, and the URL from editorData. Its load picks one of three sources: a built-in default
 * URL, a direct IP address URL, or a downloaded local copy handled by PriviNixManager.
 */
package privinix

import android.text.TextUtils
import ce.dispatch.EditorType

/**
 * 思维导图编辑器
 */
class MindMapEditor(editorType: EditorType, priviNixData: PriviNixData) : EditorBase(editorType, priviNixData) {

    override val url: String
        get() = editorData.mindMapUrl()

    override val cacheFileName: String
        get() = "CurrentMindMapEditorURL.txt"

    override val dirName: String
        get() = "mindMapEditor"

    override val zipFileName: String
        get() = "mindMapEditor.zip"

    override val folderName: String
        get() = "mindMapEditor"

    override val entryName: String
        get() = "index.html"

    override fun load(callback: EditorLoadCallback) {
        val isMindMapEnabled = editorData.isMindMapEnabled()
        val url = editorData.mindMapUrl()

        // 功能未启用或 URL 为空，直接回调默认 URL
        if (!editorData.isEnabled() || !isMindMapEnabled || TextUtils.isEmpty(url)) {
            // The fallback comes from EditorType for MIND_MAP. No download or cache check happens
            // on this path.
            val defaultUrl = EditorType.getFileUrl2(EditorType.MIND_MAP)
            callback.onUrlReady(defaultUrl)
            return
        }

        // URL 是 IP HTTP 地址，直接回调
        if (isIpHttpUrl(editorData.mindMapUrl())) {
            callback.onUrlReady(editorData.mindMapUrl())
            return
        }

        // 其他情况加载编辑器
        val manager = PriviNixManager(editorData)
        manager.loadEditorUrl(this, callback)
    }
}
