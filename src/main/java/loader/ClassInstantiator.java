/*
 * A Factory that builds each new T by calling the stored class's no-argument constructor through
 * Class.newInstance. Every create call returns a fresh object.
 */
package loader;

import androidx.annotation.NonNull;

public class ClassInstantiator<T> implements  Factory<T> {
    private Class<? extends  T> clazz;

    public ClassInstantiator(@NonNull Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return clazz.newInstance();
    }
}
