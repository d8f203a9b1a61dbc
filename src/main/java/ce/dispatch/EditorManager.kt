/*
 * Tracks which editor is current and which editors are enabled, and loads the chosen editor's page
 * into a WebView. Construction enables every type, starts on NATIVE for right-to-left layouts or
 * DEFAULT otherwise, then subscribes to the WebView version and to distinct editor changes.
 * loadEditor builds a wrapper for the editor type and hands it an EditorLoadCallback chained to a
 * WebViewLoader. The resolved URL therefore flows from the wrapper to the callback, then to the
 * WebView. The enabled map is shared with WebViewVersionConsumer, which can change it after
 * construction.
 */
package ce.dispatch

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import android.util.Log
import app.log2.LogRouter
import com.evernote.android.ce.webview.WebViewVersionProvider
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.oldEverTask.R
import privinix.DefaultEditor
import privinix.PriviNixData
import privinix.EditorBase
import privinix.MindMapEditor
import privinix.SuperTemplateEditor
import privinix.UrlResultListener
import io.reactivex.internal.functions.Functions
import release.ReleaseType
import util.next

@SuppressLint("CheckResult")
class EditorManager constructor(private val context: Context, webViewVersionResolver: WebViewVersionProvider, releaseType: ReleaseType, internal val priviNixData: PriviNixData) {
    /**
     * BehaviorRelay keeps the last accepted editor, so currentEditor can read it synchronously. It
     * holds no value until the selectEditor call in init.
     */
    private val editorRelay: BehaviorRelay<EditorType> = BehaviorRelay.create()
    /**
     * Every type starts with a key, so the !! lookups in isEditorEnabled and selectEditor find an
     * entry. init then turns each one on.
     */
    internal val editorEnabled: MutableMap<EditorType, Boolean> = EditorType.values().associate { it -> it to false }.toMutableMap()
    internal lateinit var editorWrapper: EditorBase

    /**
     * Appends suffix to the resolved URL. An empty result falls back to the editor's stored
     * fileUrl, which onError has just reset to the bundled asset.
     */
    class WebViewLoader(private val editor: EditorType, private val webView: WebView, private val suffix: String) : UrlResultListener {
        override fun onUrlReady(s: String) {
            val url = if(TextUtils.isEmpty(s)) editor.fileUrl else s
            webView.loadUrl(url + suffix)
        }
    }

    init {
        editorEnabled[EditorType.CE_UNO] = true
        editorEnabled[EditorType.NATIVE] = true
        editorEnabled[EditorType.MIND_MAP] = true
        editorEnabled[EditorType.SUPERNOTE_TEMPLATE] = true
        editorEnabled[EditorType.CE_CLASSIC] = true
        editorEnabled[EditorType.CE_UNO_DOWNLOAD_LATEST] = true


        // Right-to-left resource configurations start on the native editor.
        var initialEditor = if (context.resources.getBoolean(R.bool.ce_is_rtl)) {
            EditorType.NATIVE
        } else {
            EditorType.DEFAULT
        }

        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(
                Log.INFO, null, null,
                "Initial editor is $initialEditor, RTL ${context.resources.getBoolean(R.bool.ce_is_rtl)}")
        }

        // Goes through selectEditor so a disabled choice would be skipped. All types are enabled
        // at this point, so the choice stands.
        selectEditor(initialEditor)

        // The version arrives later, and its consumer may then disable web editors and move the
        // selection.
        webViewVersionResolver.versionSingle.subscribe(
            WebViewVersionConsumer(this),
            Functions.ON_ERROR_MISSING)

        // BehaviorRelay replays its latest value, so the initial editor is logged even though it
        // was accepted before this subscription.
        editorRelay.distinctUntilChanged().subscribe(
            EditorChangeLogger,
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer())
    }

    internal fun isEditorEnabled(editor: EditorType): Boolean {
        return editorEnabled[editor]!!
    }

    fun loadEditor(editor: EditorType, webView: WebView, suffix: String) {
        // When the data reports itself disabled, nothing loads and editorWrapper keeps its
        // previous value.
        if (!priviNixData.isEnabled()) {
            return
        }
        val loader = WebViewLoader(editor, webView, suffix)
        // Assigned before load is called, so EditorLoadCallback can read manager.editorWrapper
        // when the result comes back.
        editorWrapper = when(editor){
            EditorType.MIND_MAP -> {
                MindMapEditor(editor,priviNixData)
            }
            EditorType.SUPERNOTE_TEMPLATE -> {
                SuperTemplateEditor(editor, priviNixData)
            }
            else -> {
                DefaultEditor(editor, priviNixData)
            }
        }
        editorWrapper.load(EditorLoadCallback(this, editor, loader))
    }

    internal fun showSwitchToast(editor: EditorType, editorBase: EditorBase, data: PriviNixData, url: String, result: String) {
        // Failures pass an empty URL and never toast. A load that resolves to the type's bundled
        // asset, such as MIND_MAP's index.html, is silent too. Any other URL shows the type, its
        // version from PriviNixData, and the result text.
        if (TextUtils.isEmpty(url) || url == EditorType.getFileUrl2(editor)) {
            return
        } else {
            val version: String
            when (editor) {
                EditorType.MIND_MAP -> {
                    version = data.getMindMapVersion()
                }
                EditorType.SUPERNOTE_TEMPLATE -> {
                    version = data.getSuperTemplateVersion()
                }
                else -> {
                    version = data.getDefaultVersion()
                }
            }
            Toast.makeText(
                context,
                "$editor=$version, 下载$result",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * DEFAULT is used only while the relay still has no value.
     */
    val currentEditor: EditorType get() = editorRelay.value ?: EditorType.DEFAULT

    fun selectEditor(editor: EditorType): EditorType {
        var newEditor = editor
        // Skip ahead until an enabled editor is found
        while (!editorEnabled[newEditor]!!) {
            newEditor = newEditor.next()
        }
        // The adjusted editor is published and returned, and it can differ from the one requested.
        editorRelay.accept(newEditor)
        return newEditor
    }

    /**
     * Switches between web and native editors: from a CE editor to NATIVE,
     * otherwise to the first enabled of CE_UNO and CE_CLASSIC, falling back to NATIVE.
     */
    fun selectFallbackEditor(): EditorType {
        val editor = when {
            // Every CE type, including MIND_MAP and SUPERNOTE_TEMPLATE, switches to NATIVE.
            currentEditor.isCe -> EditorType.NATIVE
            isEditorEnabled(EditorType.CE_UNO) -> EditorType.CE_UNO
            isEditorEnabled(EditorType.CE_CLASSIC) -> EditorType.CE_CLASSIC
            else -> EditorType.NATIVE
        }
        editorRelay.accept(editor)
        return editor
    }

}
