/*
 * Declares the callback that receives a confirm alert's result for an account name.
 */
package app.confirm

import com.evernote.android.ce.binding.ConfirmAlertResult

interface ConfirmAlertListener {
    fun onAlertResult(accountName: String, result: ConfirmAlertResult)
}
