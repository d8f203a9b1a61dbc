package app.account.provider

import com.evernote.client.Account

/**
 * The web editor's settings for one account: where the editor's performance script is loaded
 * from (none unless configured) and whether the editor reports its timings.
 */
class EditorSettings(val account: Account) {
    var performanceJSUrl: String? = null
    var instrumentationEnabled: Boolean = false
}
