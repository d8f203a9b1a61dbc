package com.evernote.util;

import okhttp3.Request;

/**
 * The account web actions (one-time password, password reset) are signed: the hex digest of their
 * fields goes in the request's "s" header.
 */
final class RegistrationApi {
    static final String SIGNATURE_HEADER = "s";

    private RegistrationApi() {
    }

    static void addEncodedSHeader(Request.Builder builder, String signature) {
        builder.header(SIGNATURE_HEADER, signature);
    }
}
