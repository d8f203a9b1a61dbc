/*
 * Lets Glide reread a ByteBuffer by resetting its position before each use; the nested factory
 * builds one rewinder per buffer for the ByteBuffer data class.
 */
package data;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferRewinder implements DataRewinder {
    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer byteBuffer) {
        this.buffer = byteBuffer;
    }

    @Override // DataRewinder
    @NonNull
    public Object rewindAndGet() throws IOException {
        // Only the position is reset to 0 and the limit is kept, so a reader that consumed the
        // buffer can read it again from the start.
        buffer.position(0);
        return buffer;
    }

    /**
     * No resources are held, so cleanup does nothing.
     */
    @Override // DataRewinder
    public void cleanup() {
    }

    /**
     * build casts its argument, so it must be given a ByteBuffer, which matches the class reported
     * by getDataClass.
     */
    public static class ByteBufferRewinderFactory implements DataRewinder.Factory {
        @Override // DataRewinder.Factory
        @NonNull
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override // DataRewinder.Factory
        @NonNull
        public DataRewinder build(Object data) {
            return new ByteBufferRewinder((ByteBuffer) data);
        }
    }
}
