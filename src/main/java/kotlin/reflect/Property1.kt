package kotlin.reflect

/**
 * Represents a property whose getter has one parameter
 * (an instance of type [T]).
 *
 * @param T the type of the instance on which this property is called
 * @param R the type of the property
 */
interface Property1<T, out R> : Property2<R>, (T) -> R {
    /**
     * The getter of this property.
     */
    val getter: Getter<T, R>

    /**
     * Represents a getter, that is, the entity that can be called to query the value of the property.
     *
     * @param T the type of the instance on which this getter is called
     * @param R the type of the property
     */
    interface Getter<T, out R> : Property2.Getter<R>, (T) -> R

    /**
     * Returns the delegate object backing this property for the given receiver, or null when the
     * property is not delegated.
     */
    fun getDelegate(receiver: T): Any?
}
