/*
 * Captures a generic type at runtime in Gson's canonical form and caches its raw class and hash.
 * Equality compares the full type, so List<String> and List<Integer> tokens differ even though
 * both raw types are List.
 */
package app.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Holds a generic type, taken either from the type argument of an anonymous subclass
 * or from a given {@link Type}.
 *
 * @param <T>
 */
public class TypeToken<T> {
    final Class<? super T> rawType;
    final Type type;
    final int hash;

    /**
     * Works only through a subclass with a type argument, such as new TypeToken<List<String>>(){};
     * a subclass without one has a plain Class superclass and throws.
     */
    protected TypeToken() {
        Type superclass = this.getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        } else {
            this.type = com.google.gson.internal.$Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
            this.rawType = (Class<? super T>) com.google.gson.internal.$Gson$Types.getRawType(type);
            this.hash = type.hashCode();
        }
    }

    public static <T> TypeToken<T> of(Class<T> clazz) {
        return new TypeToken<T>(clazz);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<>(type);
    }

    TypeToken(Type type) {
        // The type must be non-null; canonicalizing lets tokens built from different Type
        // implementations of the same type compare equal.
        this.type = com.google.gson.internal.$Gson$Types.canonicalize((Type) Objects.requireNonNull(type));
        this.rawType = (Class<? super T>) com.google.gson.internal.$Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken && com.google.gson.internal.$Gson$Types.equals(this.type, ((TypeToken) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return com.google.gson.internal.$Gson$Types.typeToString(this.type);
    }
}
