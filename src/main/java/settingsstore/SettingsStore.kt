package settingsstore

import account3.AccountRegistry
import android.content.Context

/**
 * The application's settings together with the registry of its accounts, held once by the application component.
 * No caller asks it for a member yet.
 */
class SettingsStore(val context: Context, val accountRegistry: AccountRegistry)
