package privinix

import android.text.TextUtils
import ce.dispatch.EditorType

/**
 * The common note editor (uno) loaded from an external URL; the super template editor lives inside
 * its folder.
 */
class DefaultEditor(editorType: EditorType, priviNixData: PriviNixData) : EditorBase(editorType, priviNixData) {

    override val url: String
        get() = editorData.defaultUrl()

    override val cacheFileName: String
        get() = "CurrentCommonEditorURL.txt"

    override val dirName: String
        get() = "commonEditor"

    override val zipFileName: String
        get() = "commonEditor.zip"

    override val folderName: String
        get() = "commonEditor"

    override val entryName: String
        get() = "android.html"

    override fun load(callback: EditorLoadCallback) {
        val url = editorData.defaultUrl()

        // Disabled or without a URL, the bundled page of this editor type is used
        if (!editorData.isEnabled() || TextUtils.isEmpty(url)) {
            callback.onUrlReady(EditorType.getFileUrl2(editorType))
            return
        }

        // An IP HTTP address is loaded as it is
        if (isIpHttpUrl(url)) {
            callback.onUrlReady(url)
            return
        }

        PriviNixManager(editorData).loadEditorUrl(this, callback)
    }
}
