package dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes

/**
 * A small builder for alert dialogs: a title, a message or a custom view, and up to two buttons
 * that run a block when tapped (the dialog closes after either).
 */
class AlertBuilder(context: Context) {

    private val builder = AlertDialog.Builder(context)

    var isCancelable: Boolean = true
        set(value) {
            field = value
            builder.setCancelable(value)
        }

    fun title(@StringRes titleRes: Int) {
        builder.setTitle(titleRes)
    }

    fun message(@StringRes messageRes: Int) {
        builder.setMessage(messageRes)
    }

    fun setCustomView(view: View) {
        builder.setView(view)
    }

    fun positiveButton(@StringRes textRes: Int, onClicked: () -> Unit) {
        builder.setPositiveButton(textRes) { _, _ -> onClicked() }
    }

    fun negativeButton(@StringRes textRes: Int, onClicked: () -> Unit) {
        builder.setNegativeButton(textRes) { _, _ -> onClicked() }
    }

    fun show(): DialogInterface = builder.show()
}

fun Context.createAlertBuilder(init: AlertBuilder.() -> Unit): AlertBuilder = AlertBuilder(this).apply(init)
