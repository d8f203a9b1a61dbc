/*
 * Holds Option-to-value settings and acts as a cache Key. get falls back to an option's default
 * when no value was stored, and set returns this so calls can be chained. The digest is fed by
 * each option's update in map iteration order, and equals and hashCode come from the map.
 */
package options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest){
        for (int i=0;i<values.size();i++){
            Option<?> key=values.keyAt(i);
            ((Option) key).update(values.valueAt(i),messageDigest);
        }
    }
    @Nullable
    public <T> T get(@NonNull Option<T> option) {
        // containsKey decides between a stored value and the default, so the default applies only
        // when the option was never set.
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }
    public void putAll(@NonNull Options other) {
        // Entries from other overwrite any value already stored here for the same option.
        values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) other.values);
    }

    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }


    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("Options{values=").append(this.values).append('}').toString();
    }
}
