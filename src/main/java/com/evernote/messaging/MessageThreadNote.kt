/*
 * Immutable note descriptor holding GUID, title, store URLs, shard, owner and a message ID, passed
 * on to PageRenderer.
 */
package com.evernote.messaging

data class MessageThreadNote @JvmOverloads constructor(
        val guid: String,
        val title: String,
        val noteStoreUrl: String?,
        val webPrefixUrl: String?,
        val shardId: String?,
        val ownerUserId: Int,
        val messageId: Int): PageRenderer(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId)
