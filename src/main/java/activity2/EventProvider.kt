/*
 * Exposes a single read-only ActivityProvider through its event property.
 */
package activity2

interface EventProvider {
    val event: ActivityProvider
}
