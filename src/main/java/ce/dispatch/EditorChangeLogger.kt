package ce.dispatch

import app.log2.LogRouter
import io.reactivex.functions.Consumer

/**
 * Subscribed behind distinctUntilChanged, so reselecting the same editor is not logged.
 */
object EditorChangeLogger: Consumer<EditorType> {
    override fun accept(editor: EditorType) {
        if (LogRouter.isLoggable(4, null)) {
            LogRouter.log(4, null, null, "Editor changed to $editor")
        }
    }
}
