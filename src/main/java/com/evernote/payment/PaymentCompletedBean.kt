package com.evernote.payment

/**
 * Posted sticky on the app's event bus when a payment ends: whether it went through, and the
 * error message when it did not.
 */
data class PaymentCompletedBean(val success: Boolean, val message: String?)
