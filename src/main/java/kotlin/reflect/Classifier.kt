package kotlin.reflect

/**
 * The type returned by a [Callable2].
 */
public interface Classifier : KAnnotatedElement
