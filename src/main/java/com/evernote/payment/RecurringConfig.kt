package com.evernote.payment

/**
 * The "recurring_config" setting: when enabled for this app version and install channel, the payment screen starts
 * with recurring payment off.
 */
class RecurringConfig(val enable: Boolean, val versionCode: Long, val channels: List<String>?)
