package kotlin.reflect

/**
 * The visibility of a [Callable2].
 */
public enum class Visibility2 {
    /**
     * Only the visibilities a callable can declare, so a null visibility falls outside this set.
     */
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
