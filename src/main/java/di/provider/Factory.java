/*
 * Provider subtype that adds no members to the inherited get method.
 */
package di.provider;

import javax.inject.Provider;

public interface Factory<T> extends Provider<T> {}
