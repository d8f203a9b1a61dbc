/*
 * Contract for turning a source into a Resource: handles says whether a source with given Options
 * is supported, and decode builds a Resource at the requested width and height or returns null.
 */
package options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {

    public boolean handles(@NonNull T source,@NonNull Options options) throws IOException;

    @Nullable
    public Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
            throws IOException;
}
