/*
 * Applies the WebView version once it resolves. It sets the Uno-based editors' enabled flags to
 * match support. If CE_UNO is current and now disabled, it moves the selection on through
 * selectEditor.
 */
package ce.dispatch

import android.util.Log
import app.log2.LogRouter
import com.evernote.android.ce.webview.WebViewVersion
import io.reactivex.functions.Consumer
import util.next

/**
 * - 如果 WebViewVersion 不支持(老版本的 webview)：禁用 uno/mindmap，如果 uno 是当前的，切换到下一个可用的 editor
 */
internal class WebViewVersionConsumer constructor(
    private val manager: EditorManager
) : Consumer<WebViewVersion> {
    override fun accept(version: WebViewVersion) {
        // 禁用过时的 editors
        manager.editorEnabled[EditorType.CE_UNO] = version.isSupported
        // MIND_MAP and CE_UNO_DOWNLOAD_LATEST follow the same flag, while SUPERNOTE_TEMPLATE is
        // left unchanged.
        manager.editorEnabled[EditorType.MIND_MAP] = version.isSupported
        manager.editorEnabled[EditorType.CE_UNO_DOWNLOAD_LATEST] = version.isSupported

        if (!manager.isEditorEnabled(EditorType.CE_UNO) && manager.currentEditor == EditorType.CE_UNO) {
            // Only a current CE_UNO triggers a switch. Starting from the next type, selectEditor
            // skips any others that are disabled.
            manager.selectEditor(manager.currentEditor.next())
        }

        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "WebView version loaded $version")
        }
    }
}
