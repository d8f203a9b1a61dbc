/*
 * Applies several transformations as one, in the order given, with each output becoming the next
 * input. The disk cache key is built by letting each member update the digest in that same order,
 * and equality and hashCode come from the ordered member list.
 */
package options;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class MultiTransformation<T> implements Transformation<T> {
    private final Collection<? extends  Transformation<T>> transformations;

    @SafeVarargs

    public MultiTransformation(@NonNull Transformation<T>... transformations) {
        // An empty varargs call is rejected here, so the chain always has at least one member and
        // transform never returns its input unprocessed by at least one step.
        if (transformations.length==0){
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        // Arrays.asList keeps the caller's order, and that order drives transform, the digest and
        // equals.
        this.transformations=Arrays.asList(transformations);
    }
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        for (Transformation<T> transformation : transformations) {
            transformation.updateDiskCacheKey(messageDigest);
        }
    }

    @Override
    @NonNull
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth,
                                       int outHeight) {
        // Tracing two steps A then B: A turns the input into r1, and the input is never recycled.
        // B then turns r1 into r2, and r1 is recycled because it is neither the input nor r2. The
        // method returns r2.
        Resource<T> previous = resource;

        for (Transformation<T> transform : transformations) {
            Resource<T> transformed = transform.transform(context, previous, outWidth, outHeight);

            // Release intermediate results that are neither the input nor the new result.
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }

            previous = transformed;
        }
        return previous;
    }
    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation<?> other = (MultiTransformation<?>) o;
            // List equality is ordered, so [A, B] and [B, A] are not equal even when they hold the
            // same members.
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
