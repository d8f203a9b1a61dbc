/*
 * Wraps a non-null byte array as a Glide resource, returning the same array on every get and
 * reporting its length as the size.
 */
package data;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        Objects.requireNonNull(bytes, "Argument must not be null");
        this.bytes = bytes;
    }

    @Override // com.bumptech.glide.load.engine.Resource
    public int getSize() {
        // The size equals the array length, so a 4096-byte array reports 4096.
        return this.bytes.length;
    }

    @Override // com.bumptech.glide.load.engine.Resource
    @NonNull
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override // com.bumptech.glide.load.engine.Resource
    @NonNull
    public byte[] get() {
        return this.bytes;
    }

    /**
     * There is nothing to release, so recycling is a no-op.
     */
    @Override // com.bumptech.glide.load.engine.Resource
    public void recycle() {
    }
}
