package kotlin.reflect

/**
 * A reflected element that is both a [Container] and [Annotated].
 */
interface Reflected<out T : Any> : Container, Annotated
