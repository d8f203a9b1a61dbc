/*
 * Decrypts two kinds of Base64 encrypted text and can produce one of them. The older kind uses RC2
 * keyed by the MD5 of the password and starts with a four-character CRC check. The newer ENC0 kind
 * is laid out as header, AES salt, HMAC salt, IV, AES-CBC ciphertext and a trailing HMAC-SHA256.
 * For ENC0, encryptAes and decryptAes derive two separate 16-byte keys from the same password, one
 * per salt, through the native PBKDF2 routine in deriveKey. copyRange slices the packed bytes.
 * Every public method catches its exceptions and returns null on failure.
 */
package com.evernote.android.encryption;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.Base64Codec;

/**
 * <p>Encryption and decryption helpers for RC2 and AES ("ENC0") encrypted content.</p>
 */
public final class EvernoteEncryption {

    /**
     * The four bytes 00 00 00 01, built once in the static block and appended to every salt in
     * deriveKey.
     */
    private static final byte[] BIG_ENDIAN_ONE;

    static {
        // The native library must load before doPBKDF2WithHmacSHA256 can be called; if loading
        // fails, class initialization fails and no method here is usable.
        System.loadLibrary("hmac-sha256");

        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putInt(1);
        BIG_ENDIAN_ONE = bb.array();
    }

    private static native byte[] doPBKDF2WithHmacSHA256(byte[] passwordBytes, int passwordLen, byte[] saltBytes, int saltLen,
            int iteration, int dkLen);

    private static byte[] deriveKey(String keyBody, byte[] salt, int iteration, int keyLength) throws UnsupportedEncodingException {

        // Requests above 32 bytes are rejected; both callers ask for 16.
        if (keyLength > 32) {
            throw new IllegalArgumentException("nativePBKDF2WithHmacSHA256: derived key is too long");
        }

        // The native routine receives the salt followed by BIG_ENDIAN_ONE, so a 16-byte salt
        // becomes 20 bytes.
        final byte[] saltInit = new byte[salt.length + BIG_ENDIAN_ONE.length];
        System.arraycopy(salt, 0, saltInit, 0, salt.length);
        System.arraycopy(BIG_ENDIAN_ONE, 0, saltInit, salt.length, BIG_ENDIAN_ONE.length);

        final byte[] keyBytes = keyBody.getBytes("UTF-8");
        return doPBKDF2WithHmacSHA256(keyBytes, keyBytes.length, saltInit, saltInit.length, iteration, keyLength);
    }

    /**
     * Works like Arrays.copyOfRange: the result has end - start bytes, and any part past the end
     * of original stays zero. For example, a 10-byte array with start 8 and end 12 gives 4 bytes,
     * the last two zero. A start greater than end throws IllegalArgumentException, and a start
     * outside 0..length throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] copyRange(byte[] original, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }

        final int originalLength = original.length;
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }

        final int resultLength = end - start;
        final int copyLength = Math.min(resultLength, originalLength - start);
        final byte[] result = new byte[resultLength];
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }

    /** RC2 in ECB blocks with no padding (the text is zero-padded), at the given effective key bits. */
    private static byte[] rc2Decrypt(byte[] data, byte[] key, int effectiveKeyBits) throws Exception {
        final Cipher cipher = Cipher.getInstance("RC2/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"),
                new javax.crypto.spec.RC2ParameterSpec(effectiveKeyBits));
        return cipher.doFinal(data);
    }

    /** CRC-32 of the bytes, as the int whose complement's hex digits check the password. */
    private static int crc32(byte[] data) {
        final java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    /**
     * Decrypt a Base64 encoded string encrypted via RC2 with a key derived
     * from the MD5 hash of the password.
     * 
     * @param encryptedData Base64 encoded data to be decrypted
     * @param password password from which the key is derived
     * @return null if password is invalid or decryption fails
     */
    public static String decryptRc2(String encryptedData, String password) {
        try {
            // Calculate the RC2 key from the password
            MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            md5.update(password.getBytes("UTF-8"));
            // MD5 yields 16 bytes, used whole as the RC2 key with an effective key size of 64
            // bits.
            byte[] passwordToken = md5.digest();
            
            // Decode from Base64 and then decrypt
            final byte[] b = encryptedData.getBytes();
            // Flags 0 is Base64.DEFAULT; malformed input throws, and the catch returns null.
            byte[] encryptedBytes = android.util.Base64.decode(b, 0, b.length, 0);
            byte[] decryptedBytes = rc2Decrypt(encryptedBytes, 
                    passwordToken, 64);
                    
            // The first 4 bytes of the decrypted content are a check to see
            // if the user entered the password correctly, we fail if this
            // check fails.
            if (decryptedBytes.length <= 4) {
                return null;
            }
            String passwordCheckA = new String(decryptedBytes, 0, 4);
            byte[] passwordCheckB = new byte[decryptedBytes.length - 4];
            System.arraycopy(decryptedBytes, 4, passwordCheckB, 0, passwordCheckB.length);
            // The check is the first four hex digits of the complemented CRC-32 of the text bytes,
            // upper-cased; a complement of 0x1a2b3c4d gives 1A2B. toHexString drops leading zeros,
            // so 0x00ab1234 gives AB12. A value below 0x1000 has fewer than four digits, so
            // substring throws and the method returns null.
            int calcCheck = ~crc32(passwordCheckB);
            String check = Integer.toHexString(calcCheck).substring(0, 4).toUpperCase();
            if (!check.equals(passwordCheckA)) { 
                return null; 
            }
            
            // Convert bytes to a UTF-8 string but trim the trailing zeroes
            String m = new String(passwordCheckB, "UTF-8");
            // Decryption without padding leaves the zero bytes that filled the last block; they
            // decode to NUL characters and are stripped here, together with any NUL the text
            // itself ended with.
            while (m.length() > 0 && m.charAt(m.length() - 1) == 0) {
                m = m.substring(0, m.length() - 1);
            }
            return m;
            
        } catch (Exception e) {
            Log.e("ENEncryption", "decryptRC2() failed", e);
            return null;
        }        
    }

    /**
     * Decrypts a Base64 encoded "ENC0" payload with AES after verifying its HMAC.
     */
    public static String decryptAes(String encryptedData, String keyBody) {
        // Started before the try so the finally block logs the duration on every return path,
        // failures included.
        final long started = System.currentTimeMillis();
        try {
        	final byte[] b = encryptedData.getBytes();
        	byte[] packed = android.util.Base64.decode(b, 0, b.length, 0);
            final String evernoteId = new String(copyRange(packed, 0, 4), "UTF-8");
            // Bytes 0..3 must spell ENC0; anything else returns null before any key is derived.
            if (!ENC0.equals(evernoteId)) {
                Log.e("ENEncryption", "decryptAES::EN_ID_ENT not found" + evernoteId);
                return null;
            }

            // Fixed offsets: AES salt 4..20, HMAC salt 20..36, IV 36..52, ciphertext from 52 up to
            // the last 32 bytes, and the HMAC in the last 32. A 100-byte payload therefore has 16
            // ciphertext bytes. Below 84 bytes the ciphertext range starts after it ends, so
            // copyRange throws and null is returned.
            final byte[] saltAes        = copyRange(packed, 4, SALT_LENGTH_ENC0 + 4);
            final byte[] saltHmac       = copyRange(packed, 4 + SALT_LENGTH_ENC0, SALT_LENGTH_ENC0 + 4 + SALT_LENGTH_ENC0);
            final byte[] aesIv          = copyRange(packed, 4 + 2 * SALT_LENGTH_ENC0, IV_LENGTH_ENC0 + 4 + 2 * SALT_LENGTH_ENC0);
            final byte[] aesBytes       = copyRange(packed, 4 + 2 * SALT_LENGTH_ENC0 + IV_LENGTH_ENC0, packed.length - HASH_LEN_ENC0);
            final byte[] receivedHmac   = copyRange(packed, packed.length - HASH_LEN_ENC0, packed.length);

            //verify hmac
            final Mac mac               = Mac.getInstance(HMAC_ALGO_ENC0);
            // A null or empty password throws here, and the catch turns it into null.
            if (TextUtils.isEmpty(keyBody)) {
                throw new IllegalArgumentException("Missing required argument");
            }
            final byte[] keyHmac        = deriveKey(keyBody, saltHmac, ITERATION_KEY_HMAC_ENC0, SHA128_KEY_LENGTH_ENC0);
            mac.init(new SecretKeySpec(keyHmac, SHA128_ENC0));
            // The MAC covers everything before the trailing 32 bytes, header and salts included.
            // It is checked before the AES key is derived, so a mismatch returns null without
            // decrypting.
            final byte[] calculatedHmac = mac.doFinal(copyRange(packed, 0, packed.length - HASH_LEN_ENC0));
            if (!Arrays.equals(calculatedHmac, receivedHmac)) {
                Log.e("ENEncryption", "decryptAES()::HMAC is not equal");
                return null;
            }

            //decrypt
            final byte[] keyAes         = deriveKey(keyBody, saltAes, ITERATION_KEY_AES_ENC0, AES_KEY_LENGTH_ENC0);
	        
            final SecretKeySpec aesKey       = new SecretKeySpec(keyAes, "AES");
            final IvParameterSpec aesIvSpec  = new IvParameterSpec(aesIv);
            final Cipher cipher              = Cipher.getInstance(AES_ALGO_ENC0);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, aesIvSpec);
            final byte[] result              = cipher.doFinal(aesBytes);

            //convert UTF-8 string
            return new String(result, UTF_8_STRING_ENC0);

        } catch (Exception e) {
            Log.e("ENEncryption", "decryptAES() failed", e);
            return null;

        } finally {
            final long time = System.currentTimeMillis() - started;
            Log.d("ENEncryption", "decryptAES() " + "took=" + time + "ms");
        }
    }

    /**
     * Encrypts the payload with AES and returns a Base64 encoded "ENC0" payload with an appended HMAC.
     */
    public static String encryptAes(String payload, String keyBody) {

        try {
            final byte[] data = payload.getBytes();

            //generate fields
            final byte[] saltAES = new byte[SALT_LENGTH_ENC0];
            final byte[] saltHMAC = new byte[SALT_LENGTH_ENC0];
            final byte[] aesIv = new byte[IV_LENGTH_ENC0];

            // Fresh random salts and IV on every call make two encryptions of the same text
            // differ.
            final SecureRandom random = new SecureRandom();
            random.nextBytes(saltAES);
            random.nextBytes(saltHMAC);
            random.nextBytes(aesIv);

            //encrypt
            final byte[] keyAes = deriveKey(keyBody, saltAES, ITERATION_KEY_AES_ENC0, AES_KEY_LENGTH_ENC0);

            final SecretKeySpec secretKey     = new SecretKeySpec(keyAes, "AES");
            final IvParameterSpec aesIvSpec   = new IvParameterSpec(aesIv);
            final Cipher cipher               = Cipher.getInstance(AES_ALGO_ENC0);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, aesIvSpec);
            // With PKCS5 padding the ciphertext is the data length rounded up to the next multiple
            // of 16, plus a full block when already aligned: 5 bytes give 16, and 16 give 32.
            final byte[] aesBytes             = cipher.doFinal(data);

            //assemble header, salts, iv and encrypted data
            final ByteArrayOutputStream baos  = new ByteArrayOutputStream();
            baos.write(0x45); // same as "ENC0"
            baos.write(0x4e);
            baos.write(0x43);
            baos.write(0x30);
            // Salts and IV go in the order decryptAes reads them, at offsets 4, 20 and 36.
            baos.write(saltAES);
            baos.write(saltHMAC);
            baos.write(aesIv);
            baos.write(aesBytes);

            final byte[] keyHmac         = deriveKey(keyBody, saltHMAC, ITERATION_KEY_HMAC_ENC0, SHA128_KEY_LENGTH_ENC0);
            final SecretKeySpec secretHMAC    = new SecretKeySpec(keyHmac, SHA128_ENC0);
            final Mac mac                = Mac.getInstance(HMAC_ALGO_ENC0);
            mac.init(secretHMAC);
            // The MAC over all bytes written so far is appended last, which matches the range
            // decryptAes verifies.
            baos.write(mac.doFinal(baos.toByteArray()));

            final byte[] resultAll       = baos.toByteArray();
            return Base64Codec.encode(resultAll);

        } catch (Exception e) {
            Log.e("ENEncryption", "encryptAES() failed", e);
            return null;
        }
    }

//----- CONST

    private static final String UTF_8_STRING_ENC0   = "UTF-8";
    private static final String ENC0                = "ENC0";
    private static final int SHA128_KEY_LENGTH_ENC0 = 16;
    private static final int AES_KEY_LENGTH_ENC0    = 16;
    private static final int IV_LENGTH_ENC0         = 16;
    private static final String SHA128_ENC0         = "HmacSHA128";
    private static final int SALT_LENGTH_ENC0       = 16;
    /**
     * Each call to encryptAes or decryptAes runs two derivations of this many iterations in native
     * code.
     */
    private static final int ITERATION_KEY_AES_ENC0 = 50000;
    private static final int ITERATION_KEY_HMAC_ENC0= 50000;
    private static final String AES_ALGO_ENC0       = "AES/CBC/PKCS5Padding";
    private static final String HMAC_ALGO_ENC0      = "HmacSHA256";
    /**
     * Equals the 32-byte HmacSHA256 output; decryptAes uses it to locate the trailing MAC.
     */
    private static final int HASH_LEN_ENC0          = 32;
}
