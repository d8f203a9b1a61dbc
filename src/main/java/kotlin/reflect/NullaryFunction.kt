package kotlin.reflect

/**
 * Represents a function whose result is [Unit].
 */
interface NullaryFunction<R> : CallableFunction<Unit>
