package kotlin.reflect

/**
 * Represents a function, adding function modifiers on top of [Callable2].
 */
interface CallableFunction<out R> : Callable2<R> {
    /**
     * Whether this is an `inline` function.
     */
    val isInline: Boolean
    /**
     * Whether this is an `external` function.
     */
    val isExternal: Boolean
    /**
     * Whether this is an `operator` function.
     */
    val isOperator: Boolean
    /**
     * Whether this is an `infix` function.
     */
    val isInfix: Boolean
    /**
     * Whether this is a `suspend` function.
     */
    override val isSuspend: Boolean
}
