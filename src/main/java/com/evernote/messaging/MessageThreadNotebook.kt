/*
 * Immutable notebook descriptor with GUID, title, store URLs, shard, owner, owner name and
 * business flag; the first six fields go to PageRenderer.
 */
package com.evernote.messaging

data class MessageThreadNotebook @JvmOverloads constructor(
        val guid: String,
        val title: String,
        val noteStoreUrl: String?,
        val webPrefixUrl: String?,
        val shardId: String?,
        val ownerUserId: Int,
        val ownerName: String?,
        val isBusiness: Boolean) : PageRenderer(guid, title, noteStoreUrl, webPrefixUrl, shardId, ownerUserId)
