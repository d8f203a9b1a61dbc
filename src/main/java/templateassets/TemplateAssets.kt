/*
 * Reads the bundled editor page as text from the app's assets; the factory binds it to the
 * application context.
 */
package templateassets

import android.app.Application
import android.content.Context
import ce.dispatch.EditorAssetUrl
import javax.inject.Provider

/** The common editor page that ships in the app's assets. */
class TemplateAssets(private val context: Context) {
    fun readBundledCe(): String {
        // The asset manager takes paths relative to the assets folder, so the file URL prefix is
        // dropped. A value without that prefix is used unchanged.
        val path = EditorAssetUrl.CE_UNO.value.removePrefix("file:///android_asset/")
        return context.assets.open(path).bufferedReader().use { it.readText() }
    }
}

class TemplateAssetsFactory(private val application: Provider<Application>) : Provider<TemplateAssets> {
    override fun get() = TemplateAssets(application.get())
}
