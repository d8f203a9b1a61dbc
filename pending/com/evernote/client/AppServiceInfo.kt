package com.evernote.client

/**
 * As data class fields, shardId still counts in equals and hashCode even though a() exposes only
 * serviceHost.
 */
data class AppServiceInfo(
    private val serviceHost: String,
    private val shardId: String
) : y1.a_2 {

    override fun a(): String = serviceHost
}
