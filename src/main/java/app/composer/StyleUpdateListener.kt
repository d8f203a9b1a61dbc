/*
 * Callback receiving the holder after its style snapshots are refreshed.
 */
package app.composer

interface StyleUpdateListener {
	fun onStyleUpdated(styleStateHolder: StyleStateHolder?)
}
