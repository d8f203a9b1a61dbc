/*
 * Declares a source that produces an initializer string asynchronously as an RxJava Single.
 */
package app.initializer

interface InitializerProvider {
    fun generateInitializer(): io.reactivex.Single<String>
}
