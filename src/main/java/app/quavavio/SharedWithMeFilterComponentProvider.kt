/*
 * Hands callers a SharedWithMeFilterComponent.Builder so they can build and inject that component.
 */
package app.quavavio

interface SharedWithMeFilterComponentProvider {
  fun sharedWithMeFilterComponentBuilder(): SharedWithMeFilterComponent.Builder
}
