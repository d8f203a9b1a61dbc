/*
 * An encoder for Resource values that also picks an EncodeStrategy from the Options.
 */
package options;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public  interface  ResourceEncoder<T> extends  Encoder<Resource<T>>{

    @NonNull
    EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
