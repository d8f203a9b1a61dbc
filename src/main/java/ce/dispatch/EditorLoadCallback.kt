/*
 * Carries an editor load result back into EditorManager. It shows the result toast, records the
 * URL on the shared editor type, then passes the URL on to the caller's listener.
 */
package ce.dispatch

import privinix.EditorLoadCallback as EditorLoadListener
import privinix.UrlResultListener

class EditorLoadCallback constructor(
    private val manager: EditorManager,
    private val editor: EditorType,
    private val callback: UrlResultListener
) : EditorLoadListener {

    override fun onUrlReady(fileUrl: String) {
        manager.showSwitchToast(editor, manager.editorWrapper, manager.priviNixData, fileUrl,"成功")
        editor.fileUrl = fileUrl
        callback.onUrlReady(fileUrl)
    }

    override fun onError() {
        manager.showSwitchToast(editor, manager.editorWrapper, manager.priviNixData, "","失败")
        // Restores the bundled asset URL after a failure and forwards an empty string, which
        // WebViewLoader replaces with that asset.
        editor.fileUrl = EditorType.getFileUrl2(editor)
        callback.onUrlReady("")
    }
}
