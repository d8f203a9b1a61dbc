/*
 * Logs each editor emitted by the manager's relay at INFO level, and builds no message when that
 * level is off.
 */
package ce.dispatch

import android.util.Log
import app.log2.LogRouter
import io.reactivex.functions.Consumer

object EditorChangeLogger: Consumer<EditorType> {
    override fun accept(editor: EditorType) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "Editor changed to $editor")
        }
    }
}
