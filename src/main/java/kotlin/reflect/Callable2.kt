package kotlin.reflect

/**
 * Represents a callable entity that can be invoked via reflection.
 */
interface Callable2<out R> : KAnnotatedElement {
    /**
     * Calls this callable with the specified positional [args] and returns the result.
     */
    fun call(vararg args: Any?): R

    /**
     * Calls this callable with the specified argument-to-value [args] map and returns the result.
     */
    fun callBy(args: Map<Any, Any?>): R

    /**
     * The name of this callable.
     */
    val name: String

    /**
     * The parameters of this callable.
     */
    val parameters: List<Any>

    /**
     * The return type of this callable.
     */
    val returnType: Classifier

    /**
     * The type parameters of this callable.
     */
    val typeParameters: List<Any>

    /**
     * The visibility of this callable.
     */
    val visibility: Visibility2?

    /**
     * Whether this callable is `final`.
     */
    val isFinal: Boolean

    /**
     * Whether this callable is `open`.
     */
    val isOpen: Boolean

    /**
     * Whether this callable is `abstract`.
     */
    val isAbstract: Boolean

    /**
     * Whether this callable is a `suspend` function.
     */
    val isSuspend: Boolean
}
