package com.obnevio.profile.presenter

/**
 * Sends one profile or sharing command by name; the result arrives later as a bean on the event
 * bus.
 */
interface ProfileRequester {
    fun request(cmd: String, vararg params: Any?)
}
