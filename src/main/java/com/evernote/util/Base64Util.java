/*
 * Encodes a string's bytes as Base64 text and returns null for null or empty input.
 */
package com.evernote.util;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;

public class Base64Util {

    /**
     * The input bytes come from the platform default charset. Base64.DEFAULT on Android can add
     * line breaks to the output, so the result may hold newline characters.
     */
    @Nullable
    public static String encode(@Nullable String rawString) {
        String base64Str = null;
        if (!TextUtils.isEmpty(rawString)) {
            byte[] bytes = Base64.encode(rawString.getBytes(), Base64.DEFAULT);
            base64Str = new String(bytes, Charset.defaultCharset());
        }
        return base64Str;
    }
}
