/*
 * Declares one hook, inject, that is handed a SharingContentProvider instance.
 */
package service.factory

import com.evernote.android.permission.sharing.SharingContentProvider

interface ProviderInjector {

    fun inject(provider: SharingContentProvider)

}
