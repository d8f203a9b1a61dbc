package privinix

import android.content.Context
import java.io.FileNotFoundException

/**
 * Settings of the external editors, a developer option: whether editors are loaded from the URLs
 * below instead of the bundled pages, and which versions those are. They are kept in the
 * "privinix" preferences; with none set, every editor uses its bundled page.
 */
class PriviNixData(val context: Context) {

    private val prefs get() = context.getSharedPreferences("privinix", Context.MODE_PRIVATE)

    fun isEnabled(): Boolean = prefs.getBoolean("enabled", false)

    fun isMindMapEnabled(): Boolean = prefs.getBoolean("mind_map_enabled", false)

    fun isSuperTemplateEnabled(): Boolean = prefs.getBoolean("super_template_enabled", false)

    /** Asks the server for the newer editor package format ("X-Feature-Version: 3"). */
    fun isNewFeatureVersion(): Boolean = prefs.getBoolean("new_feature_version", false)

    fun defaultUrl(): String = prefs.getString("default_url", null) ?: ""

    fun mindMapUrl(): String = prefs.getString("mind_map_url", null) ?: ""

    fun superTemplateUrl(): String = prefs.getString("super_template_url", null) ?: ""

    fun getDefaultVersion(): String = prefs.getString("default_version", null) ?: ""

    fun getMindMapVersion(): String = prefs.getString("mind_map_version", null) ?: ""

    fun getSuperTemplateVersion(): String = prefs.getString("super_template_version", null) ?: ""

    /** The folder downloaded editors are unpacked under. */
    @Throws(FileNotFoundException::class)
    fun baseDir(): String = context.filesDir?.path ?: throw FileNotFoundException("no files dir")
}
