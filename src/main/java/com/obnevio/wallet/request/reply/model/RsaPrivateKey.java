package com.obnevio.wallet.request.reply.model;

/** The service's RSA public key (Base64 X.509) for encrypting trade passcodes, valid until expireTime (ms). */
public class RsaPrivateKey {
    public String publicKey;
    public long expireTime;
}
