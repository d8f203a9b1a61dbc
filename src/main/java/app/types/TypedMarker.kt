package app.types

/**
 * Marker type that carries the parameter T and declares no members.
 */
interface TypedMarker<T>
