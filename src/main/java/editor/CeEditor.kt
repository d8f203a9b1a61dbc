package editor

import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.webview.CeWebView

/**
 * <p>
 * Interface defines the common editor.
 * </p>
 */
interface CeEditor {

    /**
     * Getter for {@link CeJsBridgeAdapter}.
     *
     * @return [CeJsBridgeAdapter] instance.
     */
    val jsBridge: CeJsBridgeAdapter

    /**
     * Interface description defines fluent methods for [CeEditor] building.
     */
    interface Builder {

        /**
         * Perform {@link CeWebView} assignment to builder instance.
         *
         * @param webView to be attached.
         * @return [CeEditor.Builder] instance.
         */
        fun setWebView(webView: CeWebView): Builder

        /**
         * Perform {@link EditorUrlBuilder} assignment to builder instance.
         *
         * @param jsBridge to be attached.
         * @return [CeEditor.Builder] instance.
         */
        fun setJsBridge(jsBridge: EditorUrlBuilder): Builder

        /**
         * Perform {@link CommonEditorSetup} assignment to builder instance.
         *
         * @param editorSetup to be attached.
         * @return [CeEditor.Builder] instance.
         */
        fun setEditorSetup(editorSetup: CommonEditorSetup): Builder

        /**
         * Used to perform CommEditor instance building.
         *
         * @return [CeEditor] instance.
         */
        fun build(): CeEditor
    }
}
