package image.decoder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import options.Transformation;

/**
 * A transformation that stubs out the resource and returns given resource. Transformation may
 * be used only where transformer is required but no transformation is needed.
 * @param <T> The type of the {@link com.bumptech.glide.load.engine.Resource} that this transformation
 *            operates on.
 */
@SuppressWarnings("rawtypes")
public final class UnitTransformation<T> implements Transformation<T> {

  /**
   * One shared instance serves every type parameter, since the transformation holds no state.
   */
  private static final Transformation<?> instance = new UnitTransformation<>();

  @NonNull
  public static <T> UnitTransformation<T> getInstance() {
    // The unchecked cast cannot fail at use, because no method depends on T.
    @SuppressWarnings("unchecked")
    UnitTransformation<T> _instance = (UnitTransformation<T>) instance;
    return _instance;
  }

  private UnitTransformation() {
  }
  
  @NonNull
  @Override
  public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
    // The very same resource comes back unchanged; the requested output size is ignored.
    return resource;
  }

    /**
     * Nothing is added to the digest, so this transformation leaves the disk cache key as it was.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        
    }
}
