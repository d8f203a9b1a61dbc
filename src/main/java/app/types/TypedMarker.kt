package app.types

/**
 * Tells whether an item of type T is marked (selected) in the list that shows it.
 */
interface TypedMarker<T> {
    fun isSelected(item: T): Boolean
}
