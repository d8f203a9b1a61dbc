/*
 * Wraps the RsaPrivateKey holding the passcode-encryption public key and its expiry.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

public class GetRsaPrivateKeyReply {
    public RsaPrivateKey rsakey;
}
