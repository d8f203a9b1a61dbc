/*
 * Lists the editor types, each with a numeric id, an asset page, a version label, and flags for
 * Uno and CE web editors. fileUrl is mutable shared state that EditorLoadCallback overwrites with
 * resolved URLs. getFileUrl2 recovers the bundled asset from EditorAssetUrl.
 */
package ce.dispatch

enum class EditorType(internal val id: Int, var fileUrl: String, val version: String, val isUno: Boolean, val isCe: Boolean) {
    CE_UNO(0, EditorAssetUrl.CE_UNO.value, "1", true, true),
    CE_CLASSIC(1, EditorAssetUrl.CE_CLASSIC.value, "1", false, true),
    NATIVE(2, EditorAssetUrl.NATIVE.value, "NATIVE-1.0", false, false),
    CE_UNO_DOWNLOAD_LATEST(3, EditorAssetUrl.CE_UNO_DOWNLOAD_LATEST.value, "latest", true, true),
    MIND_MAP(4, EditorAssetUrl.MIND_MAP.value, "1", true, true),
    SUPERNOTE_TEMPLATE(5, EditorAssetUrl.SUPERNOTE_TEMPLATE.value, "1", true, true), ;

    companion object {
        private val lookup = values().associateBy { it.id }

        /**
         * Ignores any overwrite of fileUrl and returns the bundled asset. Callers use it to reset
         * after errors and to tell downloaded URLs apart.
         */
        fun getFileUrl2(editor: EditorType): String {
            return when (editor) {
                CE_UNO -> EditorAssetUrl.CE_UNO.value
                CE_CLASSIC -> EditorAssetUrl.CE_CLASSIC.value
                NATIVE -> EditorAssetUrl.NATIVE.value
                CE_UNO_DOWNLOAD_LATEST -> EditorAssetUrl.CE_UNO_DOWNLOAD_LATEST.value
                MIND_MAP -> EditorAssetUrl.MIND_MAP.value
                SUPERNOTE_TEMPLATE -> EditorAssetUrl.SUPERNOTE_TEMPLATE.value
            }
        }

        @JvmField
        val DEFAULT = CE_UNO
    }
}
