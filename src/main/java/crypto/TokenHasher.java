/*
 * One shared instance with no state; hash encodes the UTF-8 bytes, so the 16-byte digest always
 * yields 32 characters.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs request parameters: the lower-case hex MD5 of a string.
 */
public final class TokenHasher {
    private static final TokenHasher INSTANCE = new TokenHasher();

    private TokenHasher() {
    }

    public static TokenHasher getInstance() {
        return INSTANCE;
    }

    public String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Two digits per byte, high nibble first; the masks undo sign extension, so byte
                // 0xAB gives a then b.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
