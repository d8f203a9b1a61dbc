package image.decoder;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

/**
 * A simple object used as a wrapper for any Resource class that doesn't need any pooling or resource management.
 */
public class SimpleResource<T> implements Resource<T> {
    protected final T value;
    
    public SimpleResource(@NonNull T value) {
        // Null is rejected here, so get() and the class lookup below never see null.
        this.value = Objects.requireNonNull(value, "Argument must not be null");
    }
    
    @NonNull
    @Override
    public Class<T> getResourceClass() {
        // The runtime class of the wrapped value, which may be a subtype of T; the cast is
        // unchecked.
        return (Class<T>) value.getClass();
    }
    
    @NonNull
    @Override
    public final T get() {
        return value;
    }
    
    @Override
    public final int getSize() {
        return 1;
    }
    
    @Override
    public void recycle() {
        // Do nothing.
    }
}
