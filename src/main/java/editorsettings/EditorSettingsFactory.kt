package editorsettings

import app.account.provider.EditorSettings
import com.evernote.client.Account
import javax.inject.Provider

/** Makes the editor settings of the account that the component is built for. */
class EditorSettingsFactory(private val accountProvider: Provider<Account>) : Provider<EditorSettings> {
    override fun get(): EditorSettings = EditorSettings(accountProvider.get())
}
