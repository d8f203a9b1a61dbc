/*
 * Static helpers for a signed Qzone request, sharing no state. percentEncode percent-encodes a
 * value with %20 for spaces and %2A for asterisks. signRequest signs a GET to /v3/token/once
 * through hmacSha1Base64. readResponseBody reads a connection's reply as text.
 */
package com.evernote.sharing.qzone;

import android.util.Base64;
import android.util.Log;

import com.evernote.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class QzoneOAuthSigner {

    /**
     * Returns null, not an empty string, for null or empty input. URLEncoder writes a space as +
     * and leaves * alone, so "a b*" becomes "a+b*" and then "a%20b%2A".
     */
    public static String percentEncode(String s) {
        if (StringUtils.isEmpty(s)) return null;

        String out = null;

        try {
            out = URLEncoder.encode(s, "UTF-8");
            out = out.replace("+", "%20");
            out = out.replace("*", "%2A");
            return out;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Returns the whole body, or null if opening or reading the stream throws; an opened stream is
     * closed in the finally block, and a failure while closing is only printed.
     */
    static String readResponseBody(HttpURLConnection conn) {
        StringBuffer responseBody = new StringBuffer();
        InputStream is = null;
        try {
            is = conn.getInputStream();
            Reader reader = new InputStreamReader(is, "UTF-8");
            int read = 0;
            // The stream is decoded as UTF-8, so multi-byte characters come through intact.
            while ((read = reader.read()) != -1) {
                responseBody.append((char) read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return responseBody.toString();
    }

    /**
     * The base string joins the method, the encoded path and the encoded query with &. The path
     * becomes %2Fv3%2Ftoken%2Fonce, and the query is encoded as one value, so its own & and = turn
     * into %26 and %3D. Returns null if signing throws.
     */
    static String signRequest(String query) {

        String signatureBaseString = null;

        try {
            signatureBaseString = "GET" + "&" + URLEncoder.encode("/v3/token/once", "UTF-8") + "&" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same rewrites as in percentEncode turn URLEncoder's + and * into %20 and %2A.
        signatureBaseString = signatureBaseString.replace("+", "%20");
        signatureBaseString = signatureBaseString.replace("*", "%2A");

        Log.d("qzone", "the source string is:" + signatureBaseString);
        try {
            return hmacSha1Base64(signatureBaseString, "YOUR_QZONE_APP_KEY&");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both strings become bytes in the platform default charset. HMAC-SHA1 yields 20 bytes, which
     * Base64 turns into 28 characters ending in one = pad.
     */
    public static String hmacSha1Base64(String basestringUrl, String keyString) throws NoSuchAlgorithmException, InvalidKeyException {
        byte[] keyBytes = keyString.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        byte[] rawHmac = mac.doFinal(basestringUrl.getBytes());

        // URL_SAFE uses - and _ in place of + and /; without NO_WRAP the encoder appends a line
        // break, which trim removes.
        String result = Base64.encodeToString(rawHmac, Base64.URL_SAFE).trim();
        return result;
    }
}
