package com.evernote.client

/**
 * This exposes the builder used to create LinkedAccount instances.
 */
interface AccountComponent {

    val clientBuilder: LinkedAccount.ClientBuilder
}
