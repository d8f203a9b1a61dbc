package com.evernote.thrift;

import java.util.Iterator;
import java.util.List;

/**
 * Comparison and printing helpers for generated structs.
 */
public final class TBaseHelper {

    private TBaseHelper() {
    }

    public static int compareTo(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compareTo(long a, long b) {
        return Long.compare(a, b);
    }

    public static <T extends Comparable<T>> int compareTo(T a, T b) {
        return a.compareTo(b);
    }

    public static int compareTo(byte[] a, byte[] b) {
        int sizeCompare = Integer.compare(a.length, b.length);
        if (sizeCompare != 0) {
            return sizeCompare;
        }
        for (int i = 0; i < a.length; i++) {
            int byteCompare = Byte.compare(a[i], b[i]);
            if (byteCompare != 0) {
                return byteCompare;
            }
        }
        return 0;
    }

    /** Shorter lists first, then element by element. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compareTo(List a, List b) {
        int sizeCompare = Integer.compare(a.size(), b.size());
        if (sizeCompare != 0) {
            return sizeCompare;
        }
        Iterator ia = a.iterator();
        Iterator ib = b.iterator();
        while (ia.hasNext()) {
            Object x = ia.next();
            Object y = ib.next();
            int c = x instanceof byte[] ? compareTo((byte[]) x, (byte[]) y) : ((Comparable) x).compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /** Appends the bytes in hex, space-separated, at most 128 of them. */
    public static void toString(byte[] bytes, StringBuilder sb) {
        int n = Math.min(bytes.length, 128);
        for (int i = 0; i < n; i++) {
            if (i != 0) {
                sb.append(' ');
            }
            sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        }
        if (bytes.length > 128) {
            sb.append(" ...");
        }
    }
}
