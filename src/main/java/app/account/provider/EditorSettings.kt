package app.account.provider

import ce.dispatch.EditorType
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.client.Account
import component.ComponentLocator

/**
 * The web editor's settings for one account: where the editor's performance script is loaded
 * from (none unless configured) and whether the editor reports its timings.
 */
class EditorSettings(val account: Account) {
    var performanceJSUrl: String? = null
    var instrumentationEnabled: Boolean = false

    /** The editor the app loads now, as the application's editor manager selected it. */
    fun getEditorConfig(): EditorType =
        ComponentLocator.find(Evernote.getAppContext(), ApplicationComponent::class.java).editorConfig().currentEditor
}
