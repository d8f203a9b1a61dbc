package kotlin.reflect

/**
 * A reflected element that is both a [KDeclarationContainer] and [KAnnotatedElement].
 */
interface Reflected<out T : Any> : KDeclarationContainer, KAnnotatedElement
