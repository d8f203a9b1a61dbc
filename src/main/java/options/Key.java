/*
 * Contract for cache keys: implementations feed their identity into a MessageDigest and define
 * equals and hashCode. A shared UTF-8 Charset is exposed as CHARSET.
 */
package options;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface  Key {
    public static final Charset CHARSET = Charset.forName("UTF-8");

    public abstract void updateDiskCacheKey(@NonNull MessageDigest messageDigest);

    public abstract boolean equals(Object o);

    public abstract int hashCode();
}
