package kotlin.reflect

/**
 * Represents a property that can be read and set.
 */
interface MutableProperty<T, R> : Property1<T, R>, Property2<R> {
    /**
     * Represents a setter, that is, the entity that can be called to modify the value of a property.
     */
    interface Setter<T, R> : NullaryFunction<R>, (T, R) -> Unit

    /**
     * Returns the setter of this property.
     */
    val setter: Setter<T, R>
}
