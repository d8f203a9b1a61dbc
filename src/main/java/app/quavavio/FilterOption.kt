/*
 * Sealed set of filter choices; NoFilter is a stateless singleton case.
 */
package app.quavavio

sealed class   FilterOption {

    object NoFilter: FilterOption()

}
