/*
 * Encodes byte arrays to standard Base64 text with '=' padding and decodes such text back, using
 * two lookup tables filled once in the static initializer. encode turns each 3-byte group into 4
 * characters and pads the last, partial group. decode strips whitespace, checks every character
 * against the decode table and validates the final quartet's padding. Null input yields null from
 * both methods, and decode also returns null for malformed text instead of throwing.
 */
package app.crypto;

import java.util.Arrays;

public final class Base64Codec {
    /**
     * Maps a 7-bit character code to its 6-bit value, or to -1 outside the alphabet; 128 entries
     * cover all of ASCII, so one range check makes indexing safe.
     */
    private static final byte[] decodeTable = new byte[128];
    /**
     * Maps each 6-bit value 0 to 63 back to its alphabet character.
     */
    private static final char[] encodeTable = new char[64];

    static {
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = (byte) -1;
        }
        // Fills 'A' to 'Z' with 0 to 25, then 'a' to 'z' with 26 to 51, digits with 52 to 61, and
        // '+' and '/' with 62 and 63; '=' stays -1, so isBase64Char rejects padding.
        for (int i = 90; i >= 65; i--) {
            decodeTable[i] = (byte) (i - 65);
        }
        for (int i = 122; i >= 97; i--) {
            decodeTable[i] = (byte) (i - 97 + 26);
        }
        for (int i = 57; i >= 48; i--) {
            decodeTable[i] = (byte) (i - 48 + 52);
        }
        decodeTable[43] = (byte) 62;
        decodeTable[47] = (byte) 63;
        // encodeTable is the exact inverse: index 0 is 'A', 26 is 'a', 52 is '0'.
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) (i + 65);
        }
        int i = 26;
        int j = 0;
        while (i <= 51) {
            encodeTable[i] = (char) (j + 97);
            i++;
            j++;
        }
        i = 52;
        j = 0;
        while (i <= 61) {
            encodeTable[i] = (char) (j + 48);
            i++;
            j++;
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    public static String encode(byte[] raw) {
        if (raw == null) {
            return null;
        }
        int lengthDataBits = raw.length * 8;
        if (lengthDataBits == 0) {
            return "";
        }
        // Holds the bits left after whole 3-byte groups, always 0, 8 or 16; for example 4 bytes
        // give 32 bits, one full triplet and 8 spare bits, so two 4-character groups and 8 output
        // characters.
        int numZeroBits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        int numBase64Chars = numZeroBits != 0 ? numberTriplets + 1 : numberTriplets;
        char[] base64 = new char[(4 * numBase64Chars)];
        int byteIndex = 0;
        int base64Index = 0;
        int base64Index2;
        int temp;
        for (int i = 0; i < numberTriplets; i++) {
            int byteIndex2 = byteIndex + 1;
            byte bb0 = raw[byteIndex];
            int byteIndex3 = byteIndex2 + 1;
            byte bb1 = raw[byteIndex2];
            byteIndex = byteIndex3 + 1;
            byte bb2 = raw[byteIndex3];
            // The 24 bits become four 6-bit values: bb0's top six bits; bb0's low two bits joined
            // with bb1's high nibble; bb1's low nibble joined with bb2's top two bits; and bb2's
            // low six bits.
            byte sx2 = (byte) (bb1 & 15);
            byte sx3 = (byte) (bb0 & 3);
            // Shifting a negative byte copies its sign bit in, and the XOR clears those copied
            // bits so the byte cast keeps only the shifted value; for 0xFF the int is -1, -1 >> 2
            // is still -1, XOR 192 clears bits 6 and 7, and the cast gives 63.
            temp = bb0 >> 2;
            if ((bb0 & 128) != 0) {
                temp ^= 192;
            }
            byte sx1 = (byte) temp;
            temp = bb1 >> 4;
            if ((bb1 & 128) != 0) {
                temp ^= 240;
            }
            byte sx0 = (byte) temp;
            // Same sign correction for a shift by six: XOR 252 clears bits 2 to 7, so 0xFF gives
            // 3.
            byte sx4 = (byte) ((bb2 & 128) == 0 ? bb2 >> 6 : (bb2 >> 6) ^ 252);
            base64Index2 = base64Index + 1;
            base64[base64Index] = encodeTable[sx1];
            base64Index = base64Index2 + 1;
            base64[base64Index2] = encodeTable[(sx3 << 4) | sx0];
            base64Index2 = base64Index + 1;
            base64[base64Index] = encodeTable[(sx2 << 2) | sx4];
            base64Index = base64Index2 + 1;
            base64[base64Index2] = encodeTable[bb2 & 63];
        }
        // One leftover byte gives its six high bits, then its two low bits shifted up over four
        // zero bits, then two '=' characters.
        if (numZeroBits == 8) {
            byte bb02 = raw[byteIndex];
            byte sx32 = (byte) (bb02 & 3);
            temp = bb02 >> 2;
            if ((bb02 & 128) != 0) {
                temp ^= 192;
            }
            byte sx12 = (byte) temp;
            base64Index2 = base64Index + 1;
            base64[base64Index] = encodeTable[sx12];
            base64Index = base64Index2 + 1;
            base64[base64Index2] = encodeTable[(sx32 << 4)];
            base64[base64Index] = '=';
            base64Index2 = base64Index + 1;
            base64[base64Index2] = '=';
        } else if (numZeroBits == 16) {
            byte bb0 = raw[byteIndex];
            int byteIndex3 = byteIndex + 1;
            byte bb1 = raw[byteIndex3];
            byte sx22 = (byte) (bb1 & 15);
            byte sx33 = (byte) (bb0 & 3);
            temp = bb0 >> 2;
            if ((bb0 & 128) != 0) {
                temp ^= 192;
            }
            byte sx12 = (byte) temp;
            temp = bb1 >> 4;
            if ((bb1 & 128) != 0) {
                temp ^= 240;
            }
            byte sx0 = (byte) temp;
            base64Index2 = base64Index + 1;
            base64[base64Index] = encodeTable[sx12];
            base64Index = base64Index2 + 1;
            base64[base64Index2] = encodeTable[(sx33 << 4) | sx0];
            base64[base64Index] = encodeTable[sx22 << 2];
            base64Index2 = base64Index + 1;
            base64[base64Index2] = '=';
        }
        return new String(base64);
    }

    public static byte[] decode(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        char[] base64Data = base64Str.toCharArray();
        if (base64Data == null) {
            base64Data = new char[0];
        } else {
            // Space, CR, LF and tab are removed in place by compacting the other characters to the
            // front of the same array and trimming it to ix, so line-wrapped input decodes like
            // unwrapped input.
            int ix = 0;
            for (char c : base64Data) {
                boolean ok;
                if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                    ok = true;
                } else {
                    ok = false;
                }
                if (!ok) {
                    base64Data[ix] = c;
                    ix++;
                }
            }
            base64Data = Arrays.copyOf(base64Data, ix);
        }
        // After stripping, the length must be a multiple of 4, so unpadded text such as 3
        // characters gives null; empty or all-whitespace text gives an empty array.
        if (base64Data.length % 4 != 0) {
            return null;
        }
        int numberQuartet = base64Data.length / 4;
        if (numberQuartet == 0) {
            return new byte[0];
        }
        // Sized for full quartets; when the last quartet carries padding, a shorter copy is
        // returned instead.
        byte[] decodedData = new byte[(numberQuartet * 3)];
        int encodedIndex = 0;
        int decodedIndex = 0;
        // Every quartet but the last must be four alphabet characters, so an '=' before the final
        // quartet makes decode return null.
        for (int i = 0; i < numberQuartet - 1; i++) {
            int encodedIndex2 = encodedIndex + 1;
            char c0 = base64Data[encodedIndex];
            if (!isBase64Char(c0)) {
                return null;
            }
            encodedIndex = encodedIndex2 + 1;
            char c1 = base64Data[encodedIndex2];
            if (!isBase64Char(c1)) {
                return null;
            }
            encodedIndex2 = encodedIndex + 1;
            char c2 = base64Data[encodedIndex];
            if (!isBase64Char(c2)) {
                return null;
            }
            encodedIndex = encodedIndex2 + 1;
            char c3 = base64Data[encodedIndex2];
            if (!isBase64Char(c3)) {
                return null;
            }
            byte n0 = (byte) decodeTable[c0];
            byte n1 = (byte) decodeTable[c1];
            byte n2 = (byte) decodeTable[c2];
            byte n3 = (byte) decodeTable[c3];
            int decodedIndex2 = decodedIndex + 1;
            // Reassembles 24 bits: n0's six bits with n1's top two, n1's low four with n2's top
            // four, then n2's low two with all of n3; each n is 0 to 63, so no sign correction is
            // needed, and the byte cast drops bits shifted past bit 7.
            decodedData[decodedIndex] = (byte) ((n0 << 2) | (n1 >> 4));
            decodedIndex = decodedIndex2 + 1;
            decodedData[decodedIndex2] = (byte) (((15 & n1) << 4) | ((n2 >> 2) & 15));
            decodedData[decodedIndex] = (byte) (n3 | (n2 << 6));
            decodedIndex++;
        }
        // Number of bytes from the full quartets; it is the prefix copied into the shorter result
        // when padding is present.
        int completeLength = (numberQuartet - 1) * 3;
        int encodedIndex3 = encodedIndex + 1;
        char c0 = base64Data[encodedIndex];
        // The last quartet must start with two alphabet characters and end with two characters (3
        // bytes), '==' (1 byte), or a character then '=' (2 bytes); any other mix, such as '='
        // followed by a character, falls through to null.
        if (isBase64Char(c0)) {
            encodedIndex = encodedIndex3 + 1;
            char c1 = base64Data[encodedIndex3];
            if (isBase64Char(c1)) {
                byte n0 = (byte) decodeTable[c0];
                byte n1 = (byte) decodeTable[c1];
                char c2o = base64Data[encodedIndex];
                char c3o = base64Data[encodedIndex + 1];
                if (isBase64Char(c2o) && isBase64Char(c3o)) {
                    byte n2o = (byte) decodeTable[c2o];
                    byte n3o = (byte) decodeTable[c3o];
                    int decodedIndex2 = decodedIndex + 1;
                    decodedData[decodedIndex] = (byte) ((n0 << 2) | (n1 >> 4));
                    decodedIndex = decodedIndex2 + 1;
                    decodedData[decodedIndex2] = (byte) (((15 & n1) << 4) | ((n2o >> 2) & 15));
                    decodedData[decodedIndex] = (byte) (n3o | (n2o << 6));
                    return decodedData;
                } else if (isPadding(c2o) && isPadding(c3o)) {
                    // With '==' only n1's top two bits reach the output, so its low four bits must
                    // be zero; n0 = 16 and n1 = 16 pass and give (16 << 2) | (16 >> 4) = 65, while
                    // n1 = 17 returns null.
                    if ((n1 & 15) != 0) {
                        return null;
                    }
                    byte[] tmp = new byte[(completeLength + 1)];
                    System.arraycopy(decodedData, 0, tmp, 0, completeLength);
                    tmp[decodedIndex] = (byte) ((n0 << 2) | (n1 >> 4));
                    return tmp;
                } else if (isBase64Char(c2o) && isPadding(c3o)) {
                    byte n2o = (byte) decodeTable[c2o];
                    // With one '=' the low two bits of n2 are unused and must be zero, otherwise
                    // null is returned.
                    if ((n2o & 3) != 0) {
                        return null;
                    }
                    byte[] tmp3 = new byte[(completeLength + 2)];
                    System.arraycopy(decodedData, 0, tmp3, 0, completeLength);
                    tmp3[decodedIndex] = (byte) ((n0 << 2) | (n1 >> 4));
                    tmp3[decodedIndex + 1] = (byte) (((n2o >> 2) & 15) | ((15 & n1) << 4));
                    return tmp3;
                }
            }
        }
        return null;
    }

    private static boolean isBase64Char(char c) {
        // The range check runs first, so a char of 128 or above never indexes past the table.
        return c < '\u0080' && decodeTable[c] != ((byte) -1);
    }

    private static boolean isPadding(char c) {
        return c == '=';
    }
}
