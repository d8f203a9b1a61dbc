package app.ui;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a trade passcode into the digest the wallet service stores (lower-case hex MD5), before it is RSA-encrypted
 * for the request; the plain passcode never leaves the device.
 */
public final class PasscodeEncryptor {

    private PasscodeEncryptor() {
    }

    public static String encrypt(String passcode) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(passcode.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
