/*
 * Resolves an editor's remote URL to a local file URI. It keeps a text file recording the URL
 * whose zip is currently extracted. loadEditorUrl compares that record with the editor's current
 * URL and either returns the existing entry file or clears the folder and calls downloadEditor.
 * downloadEditor fetches the zip on an IO thread, saves it, unpacks it with extractEntry, updates
 * the record, and reports to the callback on the main thread.
 */
package privinix

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.log2.LogRouter
import crop.PdfHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.internal.Util
import io.reactivex.internal.operators.single.SingleCreate
import okio.Okio
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * 核心管理类，负责所有下载、解压和文件操作。
 */
class PriviNixManager(private val priviNixData: PriviNixData) {

    val tag = "PriviNixManager"

    /** 根据是否为新版本返回 "3" 或 "2" */
    private fun getFeatureVersion(): String = if (priviNixData.isNewFeatureVersion()) "3" else "2"

    /** 写入字符串到文件 */
    private fun writeFile(file: File, content: String?) {
        // A null content writes nothing and leaves any existing file untouched.
        if (content == null) return
        try {
            val targetFile = File(file.absolutePath)
            // The old file is removed first so that shorter content never leaves stale trailing
            // bytes.
            if (targetFile.exists()) targetFile.delete()
            val parentPath = targetFile.parentFile
            if (!parentPath.isDirectory) parentPath.mkdirs()
            targetFile.createNewFile()
            FileOutputStream(targetFile).use { stream ->
                stream.write(content.toByteArray())
                stream.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 解压 ZIP 文件到目标目录，返回指定入口文件对应的 File URI 字符串
     */
    private fun extractEntry(zipFile: File, destDir: String, entryName: String): String {
        // The result stays empty when no entry matches entryName, and the caller then reports an
        // error.
        var entryUrl = ""
        val zipInputStream = ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
        try {
            // Entries are copied in chunks of up to 8192 bytes.
            val buffer = ByteArray(8192)
            var nextEntry: ZipEntry?
            // 目标目录的规范路径，用于跳过解压到目录之外的条目
            val destPath = File(destDir).canonicalPath + File.separator

            while (zipInputStream.nextEntry.also { nextEntry = it } != null) {
                val entryTarget = File(destDir, nextEntry!!.name)
                // For example, an entry named "../x.js" resolves to a path outside destDir and is
                // skipped entirely. It is neither created nor reported as the entry.
                if (!entryTarget.canonicalPath.startsWith(destPath)) continue
                // The match is exact on the full entry path. "index.html" matches only at the zip
                // root, not "dist/index.html".
                if (nextEntry!!.name == entryName) {
                    entryUrl = Uri.fromFile(entryTarget).toString()
                    Log.e(tag, entryTarget.absolutePath)
                    Log.e(tag, entryUrl)
                }

                // Directory entries create themselves. File entries create their parent, because
                // zips may list files without separate directory entries.
                val parentDir = if (nextEntry!!.isDirectory) entryTarget else entryTarget.parentFile
                if (!parentDir.isDirectory && !parentDir.mkdirs()) {
                    Log.e(tag, "Failed to ensure directory: ${parentDir.absolutePath}")
                }

                if (nextEntry!!.isDirectory) continue

                FileOutputStream(entryTarget).use { out ->
                    var len: Int
                    // Each read returns bytes of the current entry only, and -1 at its end. The
                    // next call to nextEntry then moves on.
                    while (zipInputStream.read(buffer).also { len = it } != -1) {
                        out.write(buffer, 0, len)
                    }
                }
            }
        } finally {
            zipInputStream.close()
        }
        return entryUrl
    }

    /** 删除指定目录 */
    private fun deleteDirectory(dirName: String?): Boolean {
        // An empty path counts as nothing to delete and returns true.
        return if (TextUtils.isEmpty(dirName)) true else PdfHelper.deleteRecursively(File(dirName))
    }

    /** 下载编辑器 ZIP 文件并解压 */
    private fun downloadEditor(editor: EditorBase, callback: EditorLoadCallback, saveUrl: Boolean, urlFile: File) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "downloadCommonEditor for ${editor.editorType}, url = ${editor.url}")
        }

        // The body runs on an IO thread through subscribeOn. Callback calls happen on the main
        // thread through observeOn, so callers may touch UI in onUrlReady.
        val singleSource = SingleOnSubscribe<String> { emitter ->
            var zipStream: FileOutputStream? = null
            var responseBody: ResponseBody? = null
            var entryUrl = ""

            try {
                // 构造请求
                val requestBuilder = Request.Builder()
                val url = editor.url
                // With an empty URL no address is set, so build fails. The catch below then turns
                // this into an empty result.
                if (!TextUtils.isEmpty(url)) requestBuilder.url(url)
                // The header is "3" when isNewFeatureVersion is true, otherwise "2".
                requestBuilder.addHeader("X-Feature-Version", getFeatureVersion())

                // 发起网络请求
                val response: Response = OkHttpClient().newCall(requestBuilder.build()).execute()
                responseBody = response.body()

                // This path emits an error, and the subscriber answers with callback.onError.
                if (!response.isSuccessful || responseBody == null) {
                    Log.e(tag, "HTTP Response code: ${response.code()}")
                    emitter.onError(Throwable())
                    return@SingleOnSubscribe
                }

                val contentLength = responseBody.contentLength()
                val mediaType = responseBody.contentType()

                if (mediaType != null) {
                    Log.e(tag, "${mediaType.type()}/${mediaType.subtype()}")
                    // For example, "application/zip" has subtype "zip" and is unpacked.
                    // "application/octet-stream" is skipped, leaving entryUrl empty, which ends in
                    // onError.
                    if (mediaType.subtype().endsWith("zip")) {
                        // 保存 ZIP 文件到目标目录
                        val zipFile = File(editor.editorDir, editor.zipFileName)
                        // The zip goes straight into editorDir. loadEditorUrl creates that
                        // directory only when the cache record is missing.
                        val fos = FileOutputStream(zipFile)
                        zipStream = fos
                        val zipSink = Okio.buffer(Okio.sink(fos))
                        zipSink.writeAll(responseBody.source())
                        zipSink.flush()
                        // The bytes are forced to disk before the file is reopened for extraction
                        // below.
                        fos.fd.sync()
                        zipSink.close()

                        // 解压 ZIP 并取得入口文件 URL
                        val destDir = "${editor.editorDir}/${editor.folderName}/".toString()
                        // Extraction writes under folderName, but loadEditorUrl later looks under
                        // dirName, so a cache hit needs both to name the same folder. After this
                        // the zip is deleted, and the URL is recorded when saveUrl is set, even if
                        // entryUrl came back empty.
                        entryUrl = extractEntry(zipFile, destDir, editor.entryName)

                        // 删除 ZIP 临时文件
                        if (zipFile.exists()) zipFile.delete()

                        // 保存当前 URL（可选）
                        if (saveUrl) writeFile(urlFile, editor.url)

                        if (!TextUtils.isEmpty(entryUrl)) {
                            Log.e(tag, "ceFileUrl=$entryUrl")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing is done here for both success and early return, so the connection is
                // released on every path.
                Util.closeQuietly(responseBody)
                try {
                    zipStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // This is also reached after a caught exception, so failures arrive as an empty
            // success and become callback.onError.
            emitter.onSuccess(entryUrl)
        }

        // RxJava 异步执行
        RxJavaPlugins.onAssembly(SingleCreate(singleSource))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entryUrl ->
                if (!TextUtils.isEmpty(entryUrl)) {
                    Log.e(tag, "path=$entryUrl")
                    callback.onUrlReady(entryUrl)
                } else {
                    callback.onError()
                }
            }, { error ->
                Log.e(tag, "error=$error")
                callback.onError()
            })
    }

    /** 读取文件内容 */
    private fun readFile(file: File): String = try {
        // Any read failure yields "". That compares unequal to a non-empty URL, so loadEditorUrl
        // takes the re-download branch.
        FileReader(file).use { it.readText() }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /** 加载编辑器 URL，并处理下载、缓存和过期逻辑 */
    fun loadEditorUrl(editor: EditorBase, callback: EditorLoadCallback) {
        try {
            // editorDir may throw FileNotFoundException from baseDir. The catch below turns that
            // into onError.
            val baseDir = editor.editorDir
            val cacheFileName = editor.cacheFileName
            val actualRootDir = "$baseDir/${editor.dirName}"
            val file = File(baseDir, cacheFileName)

            when {
                // A missing record means nothing has been downloaded yet. Its parent is editorDir,
                // created here so the zip can be written there later.
                !file.exists() -> {
                    // 缓存文件不存在，下载
                    val parentFile = file.parentFile
                    if (!parentFile.exists()) parentFile.mkdirs()
                    downloadEditor(editor, callback, true, file)
                }

                // A matching record means the extracted copy should match the current URL. Only
                // the entry file's presence is checked, not the other files.
                readFile(file) == editor.url -> {
                    // 缓存 URL 与当前 URL 相同，检查入口文件是否存在
                    val entryFile = File(actualRootDir, editor.entryName)
                    if (entryFile.exists()) {
                        val uri = Uri.fromFile(entryFile)
                        callback.onUrlReady(uri.toString())
                    } else {
                        // 入口文件不存在，重新下载
                        deleteDirectory(actualRootDir)
                        // saveUrl is false because the record already holds this URL.
                        downloadEditor(editor, callback, false, file)
                    }
                }

                else -> {
                    // URL 已更新，删除旧目录并重新下载
                    deleteDirectory(actualRootDir)
                    // The URL changed, so the old folder is cleared and the new URL is recorded
                    // after download.
                    downloadEditor(editor, callback, true, file)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Only failures raised before the async download starts reach here. Later errors come
            // through downloadEditor's subscriber.
            callback.onError()
        }
    }
}
