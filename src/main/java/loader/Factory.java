/*
 * Contract for producing a T on demand; reflective failures are passed on as checked exceptions.
 */
package loader;

public interface Factory<T> {
    public T create() throws IllegalAccessException, InstantiationException;

}
