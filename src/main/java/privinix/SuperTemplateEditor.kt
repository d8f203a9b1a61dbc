/*
 * Configures the super template editor, whose files sit in a commonEditor subfolder. Its load
 * falls back to a built-in default URL when the feature is off or the URL is empty. Otherwise it
 * first runs DefaultEditor's load and then, after either outcome, resolves its own URL through
 * openOrDownload: returned directly for an IP HTTP address, or downloaded and cached by
 * PriviNixManager.
 */
package privinix

import android.text.TextUtils
import android.widget.Toast
import ce.dispatch.EditorType
import java.io.FileNotFoundException

class SuperTemplateEditor(editorType: EditorType, priviNixData: PriviNixData) : EditorBase(editorType, priviNixData) {

    /**
     * Overriding editorDir moves the cache record, the temporary zip and the extracted folder into
     * commonEditor.
     */
    @get:Throws(FileNotFoundException::class)
    override val editorDir: String
        get() = "${editorData.baseDir()}/externalEditor/commonEditor"

    override val url: String
        get() = editorData.superTemplateUrl()

    override val cacheFileName: String
        get() = "CurrentSuperTemplateEditorURL.txt"

    override val dirName: String
        get() = "superTemplate"

    override val zipFileName: String
        get() = "superTemplate.zip"

    override val folderName: String
        get() = "superTemplate"

    override val entryName: String
        get() = "index.html"

    override fun load(callback: EditorLoadCallback) {
        val isSuperTemplateEnabled = editorData.isSuperTemplateEnabled()
        val url = editorData.superTemplateUrl()

        // 功能未启用或 URL 为空，直接回调默认 URL
        if (!editorData.isEnabled() || !isSuperTemplateEnabled || TextUtils.isEmpty(url)) {
            val defaultUrl = EditorType.getFileUrl2(EditorType.SUPERNOTE_TEMPLATE)
            callback.onUrlReady(defaultUrl)
            return
        }

        // Whether this load reports a URL or an error, the template is resolved only after it
        // completes.
        val accountEditor = DefaultEditor(editorType, editorData)
        accountEditor.load(object : EditorLoadCallback {
            override fun onUrlReady(ceFileUrl: String) {
                val type = editorType
                val content = editorData.getDefaultVersion()
                // The toast appears only for a non-empty URL that differs from the built-in
                // default for the same type, not when the fallback was returned.
                if (!TextUtils.isEmpty(ceFileUrl) && ceFileUrl != EditorType.getFileUrl2(type)) {
                    Toast.makeText(editorData.context, "$type" + "=" + "$content" + ", 下载成功", Toast.LENGTH_SHORT).show()
                }
                openOrDownload(this@SuperTemplateEditor, callback)
            }

            override fun onError() {
                openOrDownload(this@SuperTemplateEditor, callback)
            }
        })
    }

    companion object {
        /**
         * 统一处理打开逻辑
         */
        private fun openOrDownload(editor: SuperTemplateEditor, callback: EditorLoadCallback) {
            // The URL is read again here rather than reusing the value checked in load.
            val url = editor.editorData.superTemplateUrl()

            // 如果是 IP HTTP URL，直接回调
            if (editor.isIpHttpUrl(url)) {
                callback.onUrlReady(url)
                return
            }

            // 否则加载编辑器
            val manager = PriviNixManager(editor.editorData)
            manager.loadEditorUrl(editor, callback)
        }
    }
}
