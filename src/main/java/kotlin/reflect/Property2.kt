package kotlin.reflect

/**
 * Represents a property, providing basic information about it on top of [Callable2].
 */
interface Property2<out R> : Callable2<R> {
    /**
     * Whether this property is a `lateinit` property.
     */
    val isLateinit: Boolean

    /**
     * Whether this property is a `const` property.
     */
    val isConst: Boolean

    /**
     * Represents a getter, that is, the entity that can be called to query the value of a property.
     */
    interface Getter<out R> : CallableFunction<R>
}
