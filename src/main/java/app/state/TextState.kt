/*
 * Mutable holder for a title with an optional subtitle and link.
 */
package app.state

class TextState {
    var title: String = ""
    var subtitle: String? = null
    var link: String? = null
}
