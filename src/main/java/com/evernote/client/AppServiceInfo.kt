package com.evernote.client

import profile.Profile

/**
 * As data class fields, shardId still counts in equals and hashCode even though only serviceHost is
 * exposed.
 */
data class AppServiceInfo(
    private val serviceHost: String,
    private val shardId: String
) : Profile {

    override fun getServiceHost(): String = serviceHost
}
