package options;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Writes data of type T to a file under the given options; ResourceEncoder encodes a decoded Resource.
 */
public interface Encoder<T> {

    /** Returns whether the data was written. */
    boolean encode(@NonNull T data, @NonNull File file, @NonNull Options options);
}
