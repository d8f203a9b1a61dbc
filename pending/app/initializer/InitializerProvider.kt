package app.initializer

interface InitializerProvider {
    /**
     * Implementations hand back a si.a0_2 typed with String.
     */
    fun generateInitializer(): si.a0_2<String>
}
