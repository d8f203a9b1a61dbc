/*
 * Maps each editor kind to the bundled asset page its web view opens. CE_UNO and
 * CE_UNO_DOWNLOAD_LATEST share one page, and EditorType reads these values.
 */
package ce.dispatch

enum class EditorAssetUrl(val value: String) {
    CE_UNO("file:///android_asset/ce/uno/android.html"),
    CE_CLASSIC("file:///android_asset/ce/classic/android.html"),
    NATIVE(""),
    CE_UNO_DOWNLOAD_LATEST("file:///android_asset/ce/uno/android.html"),
    MIND_MAP("file:///android_asset/ce/mindmap/index.html"),
    SUPERNOTE_TEMPLATE("file:///android_asset/ce/uno/superTemplate/index.html");
}
