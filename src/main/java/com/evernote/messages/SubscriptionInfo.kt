/*
 * Holds a subscription name and its sku; only the sku is required.
 */
package com.evernote.messages

data class SubscriptionInfo(val subscription: String?, val sku: String)
