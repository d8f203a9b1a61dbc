/*
 * Receives the offer HTTP response and parses a 200 body with Gson into a CalvafenOfferResponse.
 * It passes the result to the controller's handleResponse; request failures and exceptions are
 * only logged at INFO level.
 */
package calvafen

import com.evernote.ui.calvafen.CalvafenOfferResponse
import com.google.gson.Gson
import httpcallback.HttpCallback2
import android.util.Log
import app.log2.LogRouter

internal class CalvafenOfferCallback : HttpCallback2() {
    override fun onFailure(code: Int, message: String?) {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "CalvafenOfferController onFailure : $message")
        }
    }

    override fun onSuccess(code: Int, body: String?) {
        // Non-200 codes and null or empty bodies are dropped without logging.
        if (code == 200) {
            if (body != null && body.isNotEmpty()) {
                // runCatching also catches exceptions thrown inside handleResponse, including
                // those from building or showing the dialog.
                kotlin.runCatching {
                    val target = Gson().fromJson(body, CalvafenOfferResponse::class.java)
                    CalvafenOfferController.run {
                        handleResponse(target)
                    }
                }.onFailure {
                    if (LogRouter.isLoggable(Log.INFO, null)) {
                        LogRouter.log(Log.INFO, null, null, "CalvafenOfferController onFailure : $it")
                    }
                }
            }
        }
    }
}
