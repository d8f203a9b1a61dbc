package com.obnevio.wallet.request.param;

/**
 * The JSON body of the voice-service calls that take no arguments (available time, duration packets): an empty
 * object, the user coming from the auth header.
 */
public class RequestParams {
}
