package privinix

import android.text.TextUtils
import android.util.Log
import app.log2.LogRouter
import ce.dispatch.EditorType
import java.io.FileNotFoundException
import java.net.URI

/**
 * 外部编辑器抽象类，定义所有编辑器公共属性和加载流程。
 */
abstract class EditorBase(
    val editorType: EditorType,
    val editorData: PriviNixData
) {

    @get:Throws(FileNotFoundException::class)
    open val editorDir: String
        get() = "${editorData.baseDir()}/externalEditor"

    /** 远程 URL */
    abstract val url: String

    /** 本地缓存文件名 */
    abstract val cacheFileName: String

    /** 本地目录名 */
    abstract val dirName: String

    /** ZIP 文件名 */
    abstract val zipFileName: String

    /** 解压后的文件夹名 */
    abstract val folderName: String

    /** ZIP 解压后入口文件名 */
    abstract val entryName: String

    /** 加载编辑器 */
    abstract fun load(callback: EditorLoadCallback)

    /** 判断是否为 IP HTTP URL */
    protected fun isIpHttpUrl(urlString: String): Boolean {
        if (TextUtils.isEmpty(urlString)) return false
        return try {
            val ipRegex = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$".toRegex(RegexOption.IGNORE_CASE)  // IP 匹配正则
            val uri = URI(urlString)  // 解析 URL

            // 必须以 http 开头，且 host 为 IP
            urlString.startsWith("http", true) && ipRegex.containsMatchIn(uri.host)
        } catch (e: Exception) {
            LogRouter.log(Log.ERROR, null, e, null)  // 记录异常
            false
        }
    }
}
